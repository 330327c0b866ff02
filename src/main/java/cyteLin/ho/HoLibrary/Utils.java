/*
 * Gives the app a lasting user id. getUq reads "UQ" from this app's "HO2" preferences; when it
 * asks getUqFromOthers, that method reads the same key from other installed packages with this
 * package prefix and falls back to a random UUID. The result is then saved locally, so later calls
 * read it straight from preferences.
 */
package cyteLin.ho.HoLibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import java.util.List;
import java.util.UUID;

public class Utils {
	/** Reuses the id stored by another installed game of the same family, or creates a new one. */
	private String getUqFromOthers(Activity activity) {
		PackageManager manager=activity.getPackageManager();		
		List<PackageInfo> installedPackages = manager.getInstalledPackages(0);
		String uq="";		
		
		for(PackageInfo packageInfo : installedPackages)
		{
			if (packageInfo.packageName.startsWith("cyteLin.ho.")) {
				// Packages with versionCode 1 or lower are skipped, and so is this app's own
				// package.
				if (packageInfo.versionCode>1) {						
					if (activity.getPackageName().equals(packageInfo.packageName)) continue;						
					try {
						// A package that cannot be resolved throws NameNotFoundException; the
						// trace is printed and the loop moves on to the next package.
						Context ctx = activity.createPackageContext(packageInfo.packageName, 0);
						SharedPreferences settings = ctx.getSharedPreferences("HO2", Context.MODE_PRIVATE);
						uq = settings.getString("UQ", "");
						if (uq=="") continue;
						break;
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}									
				}	
			}
		}
		if ( (uq=="")) uq=UUID.randomUUID().toString();
		return uq;	
	}
	

	public String getUq(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences("HO2", Context.MODE_PRIVATE);
		String uq=settings.getString("UQ", "");
		if (uq=="") 
		{
			uq=getUqFromOthers(activity);
			// The chosen id is committed at once, so the next getUq call on any activity reads it
			// without searching again.
			SharedPreferences.Editor editor = settings.edit();			
			editor.putString("UQ", uq);
			editor.commit();
		}
		return uq;
	}
}
