/*
 * Builds the content package in one pass of main. The key and IV are pulled from the ApiKeys
 * source text by key and turned into bytes by hex, and export.xml is encrypted and Base64-encoded.
 * Every zip entry goes in through put, and the three pictures are drawn in memory, each starting
 * on a white canvas from start and ending as PNG bytes from png. The catalogue is patched only
 * after the zip stream is closed, because only then is the file size final.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Rebuilds the bundled content package res/raw/export_cours.zip from this folder:
 * export.xml is encrypted (Base64 of AES/CBC/PKCS5 with the XML_ENC key and iv of ApiKeys),
 * html/ and media/ are copied and the images the questions name are drawn. The package size is
 * written into the catalogue res/raw/json.json. Run from the repository root:
 * java src/main/content/MakeContent.java
 */
public class MakeContent {

    public static void main(String[] args) throws Exception {
        Path src = Paths.get("src/main/content");
        Path raw = Paths.get("src/main/res/raw");
        // The keys are read as plain source text, not loaded as a class; key then finds each one
        // by pattern.
        String keys = Files.readString(Paths.get("src/main/java/com/pelrotia/app/grade4/math/util/security/ApiKeys.java"));

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // AES takes only 16, 24 or 32 key bytes and CBC needs a 16-byte IV, so the hex strings
        // must be 32, 48 or 64 characters and 32 characters long; any other length makes init
        // throw.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex(key(keys, "XML_ENC_KEY")), "AES"),
                new IvParameterSpec(hex(key(keys, "XML_ENC_IV"))));
        // doFinal pads the XML to a multiple of 16 bytes, and Base64 turns the ciphertext into
        // text for the export.xml entry.
        byte[] export = Base64.getEncoder().encode(cipher.doFinal(Files.readAllBytes(src.resolve("export.xml"))));

        Path zip = raw.resolve("export_cours.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            put(out, "export.xml", export);
            File[] pages = src.resolve("html").toFile().listFiles();
            // listFiles gives no fixed order, so sorting keeps the html entries in name order from
            // run to run.
            java.util.Arrays.sort(pages);
            for (File page : pages) {
                put(out, "html/" + page.getName(), Files.readAllBytes(page.toPath()));
            }
            for (File clip : src.resolve("media").toFile().listFiles()) {
                put(out, "media/" + clip.getName(), Files.readAllBytes(clip.toPath()));
            }
            put(out, "images/array_3x4.png", dots(3, 4));
            put(out, "images/fraction_3_4.png", bar(4, 3));
            put(out, "images/area_5x3.png", grid(5, 3));
        }

        Path json = raw.resolve("json.json");
        // Only the first "size": followed by digits, with exactly one space after the colon, is
        // replaced; a catalogue without that form is written back unchanged.
        String catalogue = Files.readString(json).replaceFirst("\"size\": \\d+", "\"size\": " + Files.size(zip));
        Files.writeString(json, catalogue);
        System.out.println(zip + ": " + Files.size(zip) + " bytes");
    }

    private static String key(String source, String name) {
        // Matches NAME("...") with lowercase hex digits only, and the first match in the file
        // wins; for example, XML_ENC_KEY("0a1b") yields "0a1b".
        Matcher m = Pattern.compile(name + "\\(\"([0-9a-f]+)\"\\)").matcher(source);
        if (!m.find()) {
            throw new IllegalStateException(name + " not found in ApiKeys");
        }
        return m.group(1);
    }

    private static byte[] hex(String s) {
        // Two characters make one byte, so "0a1b" gives {0x0a, 0x1b}; an odd trailing character is
        // dropped because length / 2 rounds down.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static void put(ZipOutputStream out, String name, byte[] data) throws Exception {
        ZipEntry entry = new ZipEntry(name);
        // A fixed entry time keeps the clock of the run out of the archive, so unchanged inputs
        // give identical entries.
        entry.setTime(0);
        out.putNextEntry(entry);
        out.write(data);
        out.closeEntry();
    }

    /** rows x columns dots */
    private static byte[] dots(int rows, int columns) throws Exception {
        // Each dot sits in a 60-pixel cell, inset 12 pixels so that its 36-pixel circle is
        // centred; dots(3, 4) gives a 240 x 180 image with 12 dots.
        BufferedImage image = new BufferedImage(columns * 60, rows * 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = start(image);
        g.setColor(new Color(0x1E5AA8));
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                g.fillOval(c * 60 + 12, r * 60 + 12, 36, 36);
            }
        }
        return png(image);
    }

    /** a bar cut into parts equal parts, the first shaded of them filled */
    private static byte[] bar(int parts, int shaded) throws Exception {
        // Each part is an 80-pixel square inside a 10-pixel margin; bar(4, 3) gives 340 x 100,
        // with the first three squares orange, the last one white and each one outlined in black.
        BufferedImage image = new BufferedImage(parts * 80 + 20, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = start(image);
        for (int i = 0; i < parts; i++) {
            g.setColor(i < shaded ? new Color(0xE07B00) : Color.WHITE);
            g.fillRect(10 + i * 80, 10, 80, 80);
            g.setColor(Color.BLACK);
            g.drawRect(10 + i * 80, 10, 80, 80);
        }
        return png(image);
    }

    /** a columns x rows grid of unit squares */
    private static byte[] grid(int columns, int rows) throws Exception {
        // grid(5, 3) gives 270 x 170: fifteen 50-pixel green squares inside a 10-pixel margin,
        // each outlined after its fill so that the border stays on top.
        BufferedImage image = new BufferedImage(columns * 50 + 20, rows * 50 + 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = start(image);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                g.setColor(new Color(0x9BD3A0));
                g.fillRect(10 + c * 50, 10 + r * 50, 50, 50);
                g.setColor(Color.BLACK);
                g.drawRect(10 + c * 50, 10 + r * 50, 50, 50);
            }
        }
        return png(image);
    }

    private static Graphics2D start(BufferedImage image) {
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        // A TYPE_INT_RGB image starts black, so this fill gives every picture its white
        // background.
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        return g;
    }

    private static byte[] png(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
