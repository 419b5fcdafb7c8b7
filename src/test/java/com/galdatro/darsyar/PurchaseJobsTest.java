/*
 * Tests the purchase paths for an account that is not active, against the StandInServer. The first
 * test goes from the note screen's activation prompt to SaleActivity, where every market purchase
 * must fail. The second starts ActivationActivity for one module and checks that a supply too
 * small to pay for it leads to the supply top-up page in a browser. Both tests end by checking
 * that nothing was unlocked.
 */
package com.galdatro.darsyar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galdatro.darsyar.config.SaleManagement;
import com.galdatro.darsyar.data.Persistance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("darsyar.server");
    }

    /** Logged in, not active: the gated note screen offers more subscription; each market purchase is refused. */
    @Test
    public void activationPromptLeadsToSaleWhereTheUnpaidMarketRefusesEveryPurchase() {
        AppRun.login("09121110001");
        MainActivity main = AppRun.startMain();
        // Opening the gated note screen while inactive shows the activation prompt instead of the
        // notes.
        AppRun.openFromDrawer(main, MainActivity.INDEX_NOTE);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // In this prompt the negative button is the one that leads to SaleActivity.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent sale = shadowOf(main).getNextStartedActivity();
        assertEquals(SaleActivity.class.getName(), sale.getComponent().getClassName());

        SaleActivity activity = Robolectric.buildActivity(SaleActivity.class, sale).setup().get();
        AppRun.idle();
        for (int id : new int[]{R.id.btnActiveAll, R.id.btnActiveAllReport, R.id.btnActiveNote,
                R.id.btnActiveTimer, R.id.btnActiveBackup}) {
            // Resetting the shadow's toasts before each tap means the assertion can only see this
            // button's toast, not one left from the previous button.
            ShadowToast.reset();
            activity.findViewById(id).performClick();
            AppRun.idle();
            assertEquals(context.getString(R.string.error_happend), ShadowToast.getTextOfLatestToast());
            // No IntentSender request means no market purchase flow was started for this button.
            assertNull(shadowOf(activity).getLastIntentSenderRequest());
        }
        assertFalse(Persistance.isActive(context));
    }

    /** Module 4 from the server with the user's supply (0 on the server): too little, so the supply page opens. */
    @Test
    public void activationWithTooLittleSupplyOpensTheSupplyPageAndUnlocksNothing() {
        String token = AppRun.login("09121110002");
        // The large local supply must be overwritten by the server's value of 0; the wait below
        // depends on that change.
        Persistance.setSupply(context, 99999);
        Intent intent = new Intent(context, ActivationActivity.class).putExtra("EXT_MODULEID", 4);
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.txtTitle);
        TextView buy = activity.findViewById(R.id.btnBuy);
        // Waits both for the module title and for the supply to be refreshed, because the buy
        // button's label is chosen from that supply.
        AppRun.waitFor(() -> title.getText().length() > 0 && Persistance.getSupply(context) == 0);
        // Once the supply is too low for the price, the buy button reads inc_supply instead of
        // offering a purchase.
        AppRun.waitFor(() -> buy.getText().toString().equals(context.getString(R.string.inc_supply)));
        assertEquals("یادداشت‌ها", title.getText().toString());
        assertEquals(context.getString(R.string.price) + ": " + context.getString(R.string.x_tooman, "10,000"),
                ((TextView) activity.findViewById(R.id.txtPrice)).getText().toString());

        buy.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IncSupplyActivity.class.getName(), next.getComponent().getClassName());
        // The activation screen closes itself when it hands over to the supply page.
        assertTrue(activity.isFinishing());
        IncSupplyActivity supply = Robolectric.buildActivity(IncSupplyActivity.class, next).setup().get();
        Intent browser = shadowOf(supply).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The top-up page is opened in a browser with ACTION_VIEW, and its Uri ends in /incsupply/
        // followed by the login token.
        assertTrue(browser.getDataString().endsWith("/incsupply/" + token));
        assertTrue(supply.isFinishing());
        // The stored sale state must still show every module as off, because nothing was bought.
        assertEquals("{\"activeAllReport\":false,\"activeNote\":false,\"activeTimer\":false}", SaleManagement.getJson(context));
        assertFalse(Persistance.isActive(context));
    }
}
