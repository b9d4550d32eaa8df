/*
 * Lists launcher apps, each flagged as excluded or not from ExcludedAppsStore. onCreate fills
 * static fields (spinners, splash layout, store, context and preferences) and asks for the
 * accessibility service through a helper activity when it is not running. It also hides the usage
 * spinner when usage-stats access is granted, then adds AppListFragment. The fragment, a static
 * nested class, reads those statics: its background task loads and sorts launcher apps, marks
 * stored exclusions, and on completion hides the spinner and splash and sets the adapter. onResume
 * stores AppState.activeContext and onDestroy clears it.
 */
package com.eldeto.gravityscreenofffree.exclude_apps;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import com.eldeto.gravityscreenofffree.AppState;
import com.eldeto.gravityscreenofffree.MyAccessibilityService;
import com.eldeto.gravityscreenofffree.R;
import com.eldeto.gravityscreenofffree.helper_activities.ActivityTransparent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ExListActivity extends AppCompatActivity {
    AppListFragment listFragment;
    FragmentManager fragmentManager;
    /**
     * Static so the static nested fragment and its task can reach these views; they keep pointing
     * at this activity's views until the next onCreate replaces them.
     */
    static ProgressBar progressSpinner;
    static ProgressBar usageSpinner;
    static LinearLayout splashLayout;
    static ExcludedAppsStore excludeStore;
    static Context appContext;
    AppState appState = AppState.getInstance();

    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    /**
     * Below Lollipop, or when the lookup throws, the result is true. Otherwise only MODE_ALLOWED
     * counts, so MODE_DEFAULT or MODE_IGNORED give false.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    boolean hasUsageStatsPermission(Context context) {
        boolean lollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        boolean granted = true;
        if (lollipopOrLater) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
                granted = (mode == AppOpsManager.MODE_ALLOWED);

            } catch (Exception e) {
                // lookup failed: treated as granted
            }
        }
        return granted;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String TAG = "ExListActivity";
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + intent);
        // Request code 0 is the only one handled; if the accessibility service is still not
        // running after that result, the activity closes.
        if (requestCode == 0) {
            MyAccessibilityService service = MyAccessibilityService.getInstance();
            if (service == null) {
                //user did not enable service.
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exclude_apps);

        progressSpinner = (ProgressBar) findViewById(R.id.progressSpinner);
        usageSpinner = (ProgressBar) findViewById(R.id.progressSpinner2);
        splashLayout = (LinearLayout) this.findViewById(R.id.splash_layout);

        progressSpinner.setVisibility(View.GONE);
        // These statics must be set before the fragment is added below, since its load task reads
        // excludeStore, appContext and the views.
        appContext = this;
        excludeStore = new ExcludedAppsStore(this);

        prefs = ExListActivity.this.getApplicationContext().getSharedPreferences(
                "settings", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        final MyAccessibilityService service = MyAccessibilityService.getInstance();
        if (service == null) {
            // ask for the accessibility permission shortly after start
            final Intent intent = new Intent(this.getApplicationContext(), ActivityTransparent.class);
            // A no-argument Handler posts to the looper of the thread creating it, here the main
            // thread, so the helper activity starts 500 ms after onCreate. FLAG_ACTIVITY_NEW_TASK
            // is required because it is started from the application context rather than an
            // activity.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    intent.putExtra("purpose", "ALERT_DIALOG_GRANT_ACCESSIBILITY_SERVICE_PERMISSION_FOR_EXCLUDE_APP");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ExListActivity.this.getApplicationContext().startActivity(intent);
                }
            }, 500);
            // Set at once when the request is scheduled, not when the delayed start runs.
            appState.permissionDialogLaunched = true;
        }

        if (hasUsageStatsPermission(this.getApplicationContext())) {
            usageSpinner.setVisibility(View.GONE);
        }

        // After a configuration change the fragment manager restores the earlier fragment into
        // android.R.id.content, so this new instance is then left unadded rather than stacked on
        // top.
        listFragment = new AppListFragment();
        fragmentManager = getSupportFragmentManager();

        // add the list fragment unless one is already shown
        if (fragmentManager.findFragmentById(android.R.id.content) == null) {
            fragmentManager.beginTransaction()
                    .add(android.R.id.content, listFragment)
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appState.activeContext = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stores the application context while the activity is in the foreground; onDestroy sets
        // it back to null.
        appState.activeContext = this.getApplicationContext();
    }

    public static class AppListFragment extends ListFragment {
        AppListAdapter adapter;

        private AppItem createAppItem(String appName, String packageName, Drawable icon) {
            AppItem item = new AppItem(appName);
            item.setPackageName(packageName);
            item.setIcon(icon);
            return item;
        }

        /**
         * Builds one AppItem per launcher activity, so an app with several launcher entries
         * appears more than once. Items are sorted by label ignoring case, so "camera" comes
         * before "Clock".
         */
        private List<AppItem> loadApps() {
            List<AppItem> apps = new ArrayList<AppItem>();

            List<String> excludes = excludeStore.getExcludedPackages();


            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> availableActivities = appContext.getPackageManager().queryIntentActivities(i, 0);

            ArrayList<String> packageNames = new ArrayList<String>();
            // Labels are loaded afresh inside each comparison, so sorting calls loadLabel twice
            // per comparison.
            Collections.sort(availableActivities, new Comparator<ResolveInfo>() {
                @Override
                public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                    return lhs.activityInfo.loadLabel(appContext.getPackageManager()).toString().compareToIgnoreCase(rhs.activityInfo.loadLabel(appContext.getPackageManager()).toString());
                }
            });

            for (ResolveInfo ri : availableActivities) {
                if (ri.activityInfo == null) continue;

                packageNames.add(ri.activityInfo.packageName);

                AppItem appItem = createAppItem(
                        ri.activityInfo.loadLabel(appContext.getPackageManager()).toString(),
                        ri.activityInfo.packageName,
                        ri.activityInfo.loadIcon(appContext.getPackageManager())
                );
                apps.add(appItem);
            }

            // Each stored package marks every matching item, duplicates included; with m
            // exclusions and n items this makes m times n string checks.
            for (String exclude : excludes) {
                for (AppItem app : apps) {
                    if (app.getPackageName().contentEquals(exclude)) {
                        app.setExcluded(true);
                    }
                }
            }
            // a single stored exclusion that matches no launcher app is cleared
            if (excludes.size() == 1) {
                // With zero or two or more stored entries nothing is reset, even if some no longer
                // match. The excluded flags set above stay on the returned items either way.
                if (Collections.disjoint(excludes, packageNames)) {
                    excludeStore.reset();
                }
            }

            return apps;
        }

        @Override
        public void onActivityCreated(Bundle bundle) {
            super.onActivityCreated(bundle);
            setHasOptionsMenu(true);
            System.out.println("DataListFragment.onActivityCreated");
            setEmptyText("No Data Here");

            // load the app list in the background
            new LoadAppsTask().execute("");
        }

        private class LoadAppsTask extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(String... params) {
                // Runs off the main thread, so loading every label and icon happens here before
                // any view is touched.
                adapter = new AppListAdapter(getActivity(), loadApps());
                return "Executed";
            }

            @Override
            protected void onPostExecute(String result) {
                progressSpinner.setVisibility(View.GONE);
                splashLayout.setVisibility(View.GONE);
                setListAdapter(adapter);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
            }

        }
    }
}
