/*
 * Checks device conditions through MetaInfo and, when a condition blocks the caller, shows an
 * alert dialog built from string resources before returning. getInstance keeps one shared instance
 * tied to HeContext's current activity. The stored context builds the SIM dialogs and starts the
 * settings screen.
 */
package com.selmelio.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.selmelio.android.HeContext;
import com.selmelio.android.MetaInfo;
import com.selmelio.android.libhebase.R;

public class DeviceStateChecker {
	private Context context;

	private static DeviceStateChecker instance;

	public DeviceStateChecker(Context context) {
		this.context = context;
	}
	
	public static DeviceStateChecker getInstance() {
		if (instance == null || instance.context != HeContext.getActivity()) {
			// The checker follows the game's current activity: once HeContext holds another one,
			// the next call makes a new instance on it.
			instance = new DeviceStateChecker(HeContext.getActivity());
		}
		return instance;
	}

	/**
	 * Returns true when airplane mode is on, after showing a dialog whose positive button opens
	 * system settings. Here true means the caller is blocked, the opposite sense of the SIM
	 * checks. The dialog is built on HeContext's current activity, not on the stored context.
	 */
	public boolean isAirPlaneModeOn() {
		if (!MetaInfo.isAirPlaneModeOn()) {
			return false;
		} else {
			DialogInterface.OnClickListener openSettingsListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					// Resolving first skips startActivity when no activity handles the settings
					// action, since startActivity would otherwise throw ActivityNotFoundException.
					ResolveInfo resInfo = context.getPackageManager().resolveActivity(
							intent, 0);
					if (resInfo != null) {
						context.startActivity(intent);
					}
				}
			};
			AlertDialog dialog = new AlertDialog.Builder(HeContext.getActivity())
					.setTitle(R.string.animal_title_pay_disable)
					.setMessage(R.string.animal_tip_pay_change_airplane_mode)
					.setPositiveButton(R.string.animal_button_goto_airplane_setting, openSettingsListener)
					.setNegativeButton(R.string.animal_button_disable_confirm, null)
					.create();
			dialog.show();
			return true;
		}
	}

	/**
	 * Fails with a dialog when no SIM is ready or MetaInfo reports an operator other than op. The
	 * operator is not queried when no SIM is ready.
	 */
	public boolean isSimCardAlready(MetaInfo.NetOperatorType op) {
		if (!MetaInfo.isSimCardAlready() || MetaInfo.getNetOperatorType(context) != op) {
			AlertDialog dialog = new AlertDialog.Builder(context)
					.setTitle(R.string.animal_title_pay_disable)
					.setMessage(R.string.animal_tip_check_sim_state)
					.setPositiveButton(R.string.animal_button_ok, null).create();
			dialog.show();
			return false;
		}
		return true;
	}

	public boolean isAnySimCardAlready() {
		if (!MetaInfo.isSimCardAlready()) {
			AlertDialog dialog = new AlertDialog.Builder(context)
					.setTitle(R.string.animal_title_pay_disable)
					.setMessage(R.string.animal_tip_check_sim_state)
					.setPositiveButton(R.string.animal_button_ok, null).create();
			dialog.show();
			return false;
		}
		return true;
	}

}
