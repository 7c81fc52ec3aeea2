/*
 * Runs a sync for the given account and provider authority. When the extras carry "initialize" as
 * true, it only checks whether the account is among the "com.google" accounts with the
 * "service_lh2" feature and, if so, makes it syncable with automatic sync turned on. Otherwise it
 * hands the whole sync to PicasaService.performSync.
 */
package com.eltarix.gallery.picasa;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import java.io.IOException;

public class PicasaSyncAdapter extends AbstractThreadedSyncAdapter {
	public static final String TAG = "PicasaSyncAdapter";
    private final Context mContext;

	public PicasaSyncAdapter(Context context) {
		  // Passing false for auto-initialize leaves initialization requests to onPerformSync,
		  // which handles the "initialize" extra itself.
		  super(context, false);
		  mContext = context;
	}
	
	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {
		final boolean initialize = extras.getBoolean("initialize", false);
		if (initialize) {
	        try {
	            final AccountManagerFuture<Account[]> future =
	                    AccountManager.get(getContext()).getAccountsByTypeAndFeatures(
	                            "com.google", new String[] { "service_lh2" }, null, null);
	            // getResult blocks until the account manager answers. If it is cancelled or fails,
	            // one of the catches below ends the call and nothing is enabled.
	            final Account[] picasaAccounts = future.getResult();
	            boolean isPicasaAccount = false;
	            for (Account a : picasaAccounts) {
	                if (account.equals(a)) {
	                    isPicasaAccount = true;
	                    break;
	                }
	            }
	            // If this isn't the Picasa account, don't enable syncs for it
	            if (isPicasaAccount) {
	                // Syncable state 1 together with automatic sync lets the framework schedule
	                // later syncs for this account and authority.
	                ContentResolver.setIsSyncable(account, authority, 1);
	                ContentResolver.setSyncAutomatically(account, authority, true);
	            }
	        } catch (OperationCanceledException e) {
	        } catch (IOException e) {
	        } catch (AuthenticatorException e) {
	        }
	    } else {
	        try {
	            PicasaService.performSync(mContext, account, extras, syncResult);
	        } catch (Exception e) {
	            // Any failure is recorded as an I/O error in the sync result, which the sync
	            // framework counts as a soft error.
	            syncResult.stats.numIoExceptions++;
	        }
	    }
	  }
	
	public static final class AccountChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

}
