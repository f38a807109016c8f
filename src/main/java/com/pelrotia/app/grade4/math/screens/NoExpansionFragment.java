/*
 * Splash variant that works without an expansion file. onCreate nulls expansionFileManager after
 * the base creates it, and the overrides here never use it. They go straight to initLicenseChecker
 * and download content without the CRC check or exception catch.
 */
package com.pelrotia.app.grade4.math.screens;

import android.os.Bundle;

import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.util.AnalyticsHelper;
import com.pelrotia.app.grade4.math.util.download.DownloadManager2;

/**
 * Splash screen variant that works without an expansion file
 */
public class NoExpansionFragment extends ExpansionLoadFragment {
	
	@Override
	protected void updateBrandingIndicator() {
		initLicenseChecker();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		expansionFileManager = null;
	}
	
	@Override
	protected void checkMigration() {
		DownloadManager2.getInstance(getActivity()).download(new DownloadDao(
				getActivity()).findSelected(), loadHandler);
	}

	@Override
	protected void scheduleExpansionCheck() {
		Content content = new DownloadDao(getActivity()).findSelected();
		AnalyticsHelper.sendContentEvent(getActivity(), "Install failed", content);
	}
}
