package com.pelrotia.app.grade4.math.util.expansion;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.licensing.ObfuscationSalt;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * This class handles the download of an expansion file (main- or patch-file).
 * 
 */
public class XAPKFileDownloader extends DownloaderService {

	/**
	 * The public key, which is used to access the file server.
	 * @return a public key
	 */
	@Override
	public String getPublicKey() {
		return "BASE64_PUBLIC_KEY_PLACEHOLDER";
	}

	/**
	 * The salt which is used by the downloader service's obfuscator.
	 * @return the salt
	 */
	@Override
	public byte[] getSALT() {
		return ObfuscationSalt.SALT;
	}

	/**
	 * The receiver, which is triggered by the downloader's alarm to restart the download service.
	 * @return {@link XAPKFileAlarmReceiver}
	 */
	@Override
	public String getAlarmReceiverClassName() {
		// Must name XAPKFileAlarmReceiver, since that receiver restarts this service when the
		// downloader's alarm fires.
		return XAPKFileAlarmReceiver.class.getName();
	}

	/**
	 * Returns a resource id, that corresponds with a user friendly string.
	 * @param pState a download state code as reported to the downloader client
	 * @return a resource id, that corresponds with a user friendly string
	 */
	public static int getStateMessageId(final int pState) {
		// Always replaced, because every branch of the switch, including default, assigns a value.
		int stringResource = R.string.state_paused_wifi_disabled;
		// Cases are the raw state codes; 8 and 10 share one message, as do 9 and 11, and any
		// unlisted code gives state_unknown.
		switch (pState) {
			case 1:
				stringResource = R.string.state_idle;
				break;
			case 2:
				stringResource = R.string.state_fetching_url;
				break;
			case 3:
				stringResource = R.string.state_connecting;
				break;
			case 4:
				stringResource = R.string.state_downloading;
				break;

			case 5:
				stringResource = R.string.state_completed;
				break;

			case 7:
				stringResource = R.string.state_paused_by_request;
				break;
			case 12:
				stringResource = R.string.state_paused_roaming;
				break;
			case 14:
				stringResource = R.string.state_paused_sdcard_unavailable;
				break;
			case 15:
				stringResource = R.string.state_failed_unlicensed;
				break;
			case 16:
				stringResource = R.string.state_failed_fetching_url;
				break;
			case 17:
				stringResource = R.string.state_failed_sdcard_full;
				break;
			case 18:
				stringResource = R.string.state_failed_cancelled;
				break;
			case 13:
				stringResource = R.string.state_paused_network_setup_failure;
				break;
			case 6:
				stringResource = R.string.state_paused_network_unavailable;
				break;
			case 11:
			case 9:
				stringResource = R.string.state_paused_wifi_unavailable;
				break;

			case 8:
			case 10:
				stringResource = R.string.state_paused_wifi_disabled;
				break;

			default:
				stringResource = R.string.state_unknown;
		}
		return stringResource;
	}
}
