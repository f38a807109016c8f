// Part of the local stand-in for the app's servers (see LocalServer): the contests of the
// campaigns in the config it serves, data dir/app/application_uid.json (the format of
// res/raw/json, read by JsonLoader). A campaign's package is the zip its url names, holding
// campaign.json (read by ContentParser), whose "order" is the contest id and "picture" its jackpot.
package com.pelrotia.server;

import com.pelrotia.app.grade4.math.util.DateFormats;
import com.pelrotia.app.grade4.math.util.FileUtil;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class Catalogue {
    private Catalogue() {
    }

    /** The jackpot of the running campaign with this contest, or null when the app has no such contest. */
    static String contestJackpot(String applicationUid, Object contestId) throws Exception {
        File file = LocalServer.published("/paperboy/app/" + applicationUid + ".json");
        if (file == null || contestId == null) {
            return null;
        }
        Object campaigns = Json.parseObject(read(file)).get("campaigns");
        for (Object item : campaigns instanceof List ? (List<?>) campaigns : Collections.emptyList()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> campaign = (Map<String, Object>) item;
            File pack = LocalServer.published(URI.create("/paperboy/").resolve(LocalServer.string(campaign, "url")).getPath());
            if (pack == null || !running(campaign)) {
                continue;
            }
            try (ZipFile zip = new ZipFile(pack)) {
                ZipEntry entry = zip.getEntry("campaign.json");
                Object data = entry == null ? null
                        : Json.parseObject(FileUtil.readString(zip.getInputStream(entry))).get("campaign");
                if (data instanceof Map && String.valueOf(contestId).equals(String.valueOf(((Map<?, ?>) data).get("order")))
                        && ((Map<?, ?>) data).get("picture") != null) {
                    return String.valueOf(((Map<?, ?>) data).get("picture"));
                }
            }
        }
        return null;
    }

    private static boolean running(Map<String, Object> campaign) throws Exception {
        long now = System.currentTimeMillis();
        String start = LocalServer.string(campaign, "start");
        String end = LocalServer.string(campaign, "end");
        return (start.isEmpty() || DateFormats.dateFormat().parse(start).getTime() <= now)
                && (end.isEmpty() || now <= DateFormats.dateFormat().parse(end).getTime());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
