package com.prinorix.forexpedia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.prinorix.forexpedia.R;
import com.prinorix.forexpedia.ui.adapters.ShareAdapter;

import java.util.List;

public class ShareHelper
{
	Context context;

	public ShareHelper(Context context ) {
		this.context = context;
	}

	public void share(String postTitle, String postLink, String emailTo ){
		Intent share = new Intent( android.content.Intent.ACTION_SEND );
		share.setType( "text/plain" );

		final PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities( share, 0 );

		AlertDialog.Builder builder_share = new AlertDialog.Builder( context );

		builder_share.setTitle( context.getResources().getString( R.string.share2 ) );

		builder_share.setAdapter(new ShareAdapter((Activity) context, R.layout.share_list, activityList.toArray(), postTitle, postLink, emailTo )
			,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}
		);
		AlertDialog dialog = builder_share.create();
		dialog.show();
	}
}
