package com.gmail.bigmeapps.babywords;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.widget.GridView;
import android.widget.TextView;

import com.gmail.bigmeapps.babywords.consent.ConsentDialog;
import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConsentTest extends AppTest {

    @After
    public void noProviders() {
        ConsentInformation.setAdProviders(Collections.<AdProvider>emptyList());
    }

    private static ConsentStatus stored() {
        return ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).getConsentStatus();
    }

    @Test
    public void firstStartAsksAndYesStoresPersonalizedThenTheNextStartAsksNothing() {
        MainActivity activity = start();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertEquals(activity.getString(R.string.eu_consent_description_1),
                ((TextView) consent.findViewById(R.id.txtConsentDescription1)).getText().toString());

        consent.findViewById(R.id.btnConsentYes).performClick();
        idle();

        assertFalse(consent.isShowing());
        assertEquals(ConsentStatus.PERSONALIZED, stored());
        assertEquals(activity.getString(R.string.thanks), ShadowToast.getTextOfLatestToast());
        start();
        assertSame(consent, ShadowDialog.getLatestDialog());
    }

    /** A host that counts how often the consent check lets it go on. */
    private static class Host extends ContextWrapper implements ConsentDialog.ConsentListener {
        int finished;

        Host() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onConsentFinished() {
            finished++;
        }

        @Override
        public void onBuyProSelected() {
        }
    }

    @Test
    public void aStoredPersonalizedChoiceLetsTheHostGoOnWithoutAsking() {
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication())
                .setConsentStatus(ConsentStatus.PERSONALIZED);
        Host host = new Host();

        new ConsentDialog(host).loadConsentStatus();
        idle();

        assertEquals(1, host.finished);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void resetAsksAgainAndBuyProShowsTheProVersion() {
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication())
                .setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        MainActivity activity = start();
        assertEquals(null, ShadowDialog.getLatestDialog());

        shadowOf(activity).clickMenuItem(R.id.action_consent);
        idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertEquals(ConsentStatus.UNKNOWN, stored());

        consent.findViewById(R.id.btnConsentBuyPro).performClick();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ProVersionDialog"));
    }

    @Test
    public void learnMoreListsTheProvidersAndBackClosesOnlyTheDetails() {
        ConsentInformation.setAdProviders(Arrays.asList(
                new AdProvider("Ad Network One", "https://one.example/privacy"),
                new AdProvider("Ad Network Two", "https://two.example/privacy")));
        start();
        Dialog consent = ShadowDialog.getLatestDialog();

        consent.findViewById(R.id.txtConsentMoreLearnMore).performClick();
        idle();
        Dialog details = ShadowDialog.getLatestDialog();
        GridView providers = details.findViewById(R.id.gridNetworkProviders);
        assertEquals(2, providers.getAdapter().getCount());
        TextView second = providers.getAdapter().getView(1, null, providers)
                .findViewById(R.id.tv_network_provider);
        assertEquals("Ad Network Two", second.getText().toString());

        details.findViewById(R.id.btnConsentMoreBack).performClick();
        idle();
        assertFalse(details.isShowing());
        assertTrue(consent.isShowing());
    }
}
