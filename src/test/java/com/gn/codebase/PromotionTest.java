/*
 * Robolectric tests of the promotion flow: the launcher menu opening PromotionActivity, the list
 * leaving out installed apps, and the download button going to the store by market link or by web
 * link. They also cover the back transition and the banner slot staying empty. The helpers assume
 * that the fragment's root is the container's first child, with the list at index 0 and the banner
 * slot at index 1.
 */
package com.gn.codebase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.gn.codebase.activity.PromotionActivity;
import com.gn.codebase.datamonitor.activity.MainActivity;
import com.gn.codebase.fragment.PromotionFragment;
import com.gn.codebase.storage.BannerAdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    private Context context;

    @Before
    public void setUp() {
        // Clears the usage manager singleton so that no context from an earlier test carries over.
        TestSupport.resetUsageManager();
        context = RuntimeEnvironment.getApplication();
    }

    private static PromotionActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume before returning.
        return Robolectric.buildActivity(PromotionActivity.class, intent).setup().get();
    }

    /** The fragment's root: the list, then the banner slot. */
    private static ViewGroup root(PromotionActivity a) {
        return (ViewGroup) ((ViewGroup) a.findViewById(R.id.container)).getChildAt(0);
    }

    private static Button button(RecyclerView list, int row) {
        return (Button) list.getChildAt(row).findViewById(R.id.list_item_download);
    }

    @Test
    public void launcherMenuOpensListOfUninstalledAppsWithEmptyBannerSlot() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.app3";
        // Marks com.example.app3 as installed, so the list must leave "App 3" out.
        shadowOf(context.getPackageManager()).installPackage(installed);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Runs pending main-looper work so that the toolbar menu exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().getItem(0);
        assertEquals("More apps", item.getTitle().toString());
        // Calls the handler directly; Robolectric records the started intent instead of launching
        // it.
        main.onOptionsItemSelected(item);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PromotionActivity.class.getName(), intent.getComponent().getClassName());

        ViewGroup root = root(open(intent));
        RecyclerView list = (RecyclerView) root.getChildAt(0);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.append(((TextView) list.getChildAt(i).findViewById(R.id.list_item_primary_promotion)).getText()).append(',');
        // "App 3" is missing because this test installed its package; each title comes from its
        // row's primary text view.
        assertEquals("App 1,App 2,App 4,App 5,App 6,App 8,App 9,App 10,App 11,App 12,", titles.toString());
        assertEquals("Download", button(list, 0).getText().toString());
        assertEquals(0, ((ViewGroup) root.getChildAt(1)).getChildCount());
    }

    @Test
    public void downloadOpensMarketLinkThenWebLinkWhenMarketUnhandled() {
        PromotionActivity a = open(new Intent(context, PromotionActivity.class));
        RecyclerView list = (RecyclerView) root(a).getChildAt(0);
        button(list, 0).performClick();
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.app1"), market.getData());

        // From here on Robolectric throws when no activity resolves a started intent. The market
        // intent for app2 therefore fails, and only the web link is started, resolved by the
        // browser entry registered below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.app2"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "Browser";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(web, info);
        button(list, 1).performClick();
        assertEquals(web.getData(), shadowOf(a).getNextStartedActivity().getData());
        // Only one intent was recorded for the second click, because the failed market intent left
        // none.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void backFinishesWithScaleInPullDownOut() {
        PromotionActivity a = open(new Intent(context, PromotionActivity.class));
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Finishing plays scale_in on the screen coming back and pull_down_out on this one.
        assertEquals(R.anim.scale_in, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.pull_down_out, shadowOf(a).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void bannerStaysEmptyBecauseStoredAdIdIsNotDecoded() {
        // Stores a value under the preference key "ad"; the extra below names that key as the ad
        // id.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ad", "c3RvcmVk").commit();
        PromotionActivity a = open(new Intent(context, PromotionActivity.class).putExtra(PromotionFragment.ARG_AD_ID, "ad"));
        assertEquals(0, ((ViewGroup) root(a).getChildAt(1)).getChildCount());
        FrameLayout slot = new FrameLayout(a);
        // createBannerAd returns null both for the stored key, whose value is not decoded, and for
        // a key with no stored value, and adds nothing to the slot.
        assertNull(BannerAdManager.getInstance(context).createBannerAd(slot, "ad"));
        assertNull(BannerAdManager.getInstance(context).createBannerAd(slot, "missing"));
        assertEquals(0, slot.getChildCount());
    }
}
