/*
 * Exercises the Didomi SDK's consent screens inside a plain FragmentActivity: purposes, vendors
 * and the vendor detail pages. Before each test, the SDK's static instance and service component
 * are reset, and a fresh SDK is initialized and awaited, so no choices carry over. Tests tap
 * switches and buttons in the SDK's dialogs, found by fragment tag or in the secondary container,
 * and idle the looper after each step. They then check the consent state the SDK reports and what
 * it saved.
 */
package app.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSupport.idle;
import static testsupport.TestSupport.waitUntil;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bridemex.radars_uk_free.R;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.DidomiInitializeParameters;
import io.didomi.sdk.Purpose;
import io.didomi.sdk.models.DeviceStorageDisclosures;
import io.didomi.sdk.switchlibrary.RMSwitch;
import io.didomi.sdk.switchlibrary.RMTristateSwitch;

import preferences.util.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ConsentPreferencesTest {
    /**
     * A purpose id; its row in the purposes list is found by the id's hashCode, which the list
     * uses as the item id.
     */
    private static final String GEOLOCATION = "geolocation_data";
    private static final String HERE = "c:heremaps-fHzdzpk6";

    private Didomi didomi;
    private FragmentActivity activity;

    @Before
    public void startSdk() throws Exception {
        // The static instance field and the service component are nulled, so each test starts from
        // a new SDK.
        Field instance = Didomi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ServiceLocator.setComponent(null);
        didomi = Didomi.getInstance();
        didomi.initialize(RuntimeEnvironment.getApplication(), new DidomiInitializeParameters("test-key"));
        // Initialization finishes in the background, so the test waits for isReady and then idles
        // the posted work.
        waitUntil("the consent SDK is ready", didomi::isReady);
        idle();
        // A bare activity is enough to host the SDK's dialogs.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    // --- Purposes ---

    @Test
    public void purposeTurnedOffAndSavedIsStored() throws Exception {
        // From the notice's Learn more, as at the start: saving hides the notice and the start goes on
        boolean[] accepted = {false};
        // The flag records that the consent flow's accept callback ran once saving closed the
        // notice.
        ConsentFlow.onAccept = () -> accepted[0] = true;
        didomi.addEventListener(ConsentFlow.eventListener);
        didomi.showNotice(activity);
        idle();
        notice().requireView().findViewById(R.id.button_learn_more).performClick();
        idle();
        purposesSwitch(-2L).setState(RMTristateSwitch.STATE_RIGHT); // the bulk switch: every purpose on
        idle();
        // After every purpose is turned on, this one is turned back off, leaving geolocation
        // refused and the rest accepted.
        purposesSwitch(GEOLOCATION.hashCode()).setState(RMTristateSwitch.STATE_LEFT);
        idle();
        // The bottom bar is the SDK's save view, and its button saves the choices.
        View save = categorySheet().requireView().findViewById(R.id.category_bottom_bar);
        ((io.didomi.sdk.view.SaveView) save).getSaveButton().performClick();
        idle();

        assertEquals(Boolean.FALSE, didomi.getUserConsentStatusForPurpose(GEOLOCATION));
        assertEquals(Boolean.TRUE, didomi.getUserConsentStatusForPurpose("cookies"));
        // Once the choices are saved, consent no longer needs collecting and the notice fragment
        // is gone.
        assertFalse(didomi.shouldConsentBeCollected());
        assertNull(notice());
        assertTrue(accepted[0]);
    }

    @Test
    public void bulkSwitchSetsEveryPurposeOfTheCategory() throws Exception {
        didomi.showPreferences(activity);
        idle();
        // Left on the bulk row disables every purpose, leaving the enabled set empty and each
        // row's switch at left.
        purposesSwitch(-2L).setState(RMTristateSwitch.STATE_LEFT);
        idle();

        Set<String> disabled = ids(didomi.userChoicesInfoProvider.getDisabledPurposes());
        assertTrue(disabled.containsAll(Set.of(GEOLOCATION, "cookies", "select_basic_ads")));
        assertTrue(didomi.userChoicesInfoProvider.getEnabledPurposes().isEmpty());
        assertEquals(RMTristateSwitch.STATE_LEFT, purposesSwitch(GEOLOCATION.hashCode()).getState());
        assertEquals(RMTristateSwitch.STATE_LEFT, purposesSwitch("cookies".hashCode()).getState());
    }

    @Test
    public void cancellingThePurposeSheetRestoresTheChoices() throws Exception {
        didomi.showPreferences(activity);
        idle();
        // The snapshots are taken by id, since the sets hold Purpose objects.
        Set<String> enabledBefore = ids(didomi.userChoicesInfoProvider.getEnabledPurposes());
        Set<String> disabledBefore = ids(didomi.userChoicesInfoProvider.getDisabledPurposes());
        // Clicking a row opens its detail sheet, which is found by tag below.
        purposesRow(GEOLOCATION.hashCode()).itemView.performClick();
        idle();
        DialogFragment purposeSheet = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("io.didomi.dialog.PURPOSE_DETAIL");
        assertNotNull(purposeSheet);
        RMTristateSwitch consent = purposeSheet.requireView().findViewById(R.id.purpose_item_consent_switch);
        consent.setState(RMTristateSwitch.STATE_LEFT);
        // The switch changes the choices at once, before any save.
        assertTrue(ids(didomi.userChoicesInfoProvider.getDisabledPurposes()).contains(GEOLOCATION));

        // Cancelling the sheet's dialog must put both sets back as they were.
        purposeSheet.requireDialog().cancel();
        idle();

        assertEquals(enabledBefore, ids(didomi.userChoicesInfoProvider.getEnabledPurposes()));
        assertEquals(disabledBefore, ids(didomi.userChoicesInfoProvider.getDisabledPurposes()));
    }

    // --- Vendors ---

    @Test
    public void vendorToggledOffIsStored() throws Exception {
        didomi.showPreferences(activity, "vendors");
        idle();
        RMSwitch hereSwitch = vendorRow("HERE maps").findViewById(R.id.vendor_item_switch);
        // The first click turns the vendor on and the second turns it off, so the test passes
        // through both states.
        hereSwitch.performClick();
        idle();
        assertTrue(didomi.consentRepository.getConsentToken().getEnabledVendors().containsKey(HERE));

        hereSwitch.performClick();
        idle();

        assertTrue(didomi.consentRepository.getConsentToken().getDisabledVendors().containsKey(HERE));
        assertEquals(Boolean.FALSE, didomi.getUserConsentStatusForVendor(HERE));
        // The choice is saved as a token in the app's default shared preferences.
        assertNotNull(PreferencesHelper.getSharedPreferences(activity).getString("Didomi_Token", null));
    }

    @Test
    public void tappingTheObjectionBoxTogglesIt() throws Exception {
        openVendorPage("Example Advertising Partner", R.id.vendor_detail_leg_int);
        VendorLegIntFragment page = (VendorLegIntFragment) secondaryFragment();
        boolean objected = page.checkBox.isChecked();
        // The touch point is the centre of the box, taken from its bounds, and the down and up
        // events are sent to the whole row.
        float x = page.checkBox.getLeft() + page.checkBox.getWidth() / 2f;
        float y = page.checkBox.getTop() + page.checkBox.getHeight() / 2f;
        page.rowView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        page.rowView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();

        assertEquals(!objected, page.checkBox.isChecked());
        // If the box was checked, the state becomes 2; otherwise it becomes 0.
        assertEquals(objected ? 2 : 0, (int) page.viewModel.legIntState.getValue());
    }

    @Test
    public void backOnTheVendorsDialogRemovesTheVendorPage() throws Exception {
        didomi.showPreferences(activity, "vendors");
        idle();
        vendorRow("HERE maps").performClick();
        idle();
        // Fails unless the vendor page opened in the secondary container.
        secondaryFragment();

        DialogFragment vendors = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("io.didomi.dialog.VENDORS");
        // A full back press, down then up, is sent to the vendors dialog.
        vendors.requireDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        vendors.requireDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("io.didomi.dialog.VENDORS"));

        // Closing the dialog must also remove the vendor page from the secondary container.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.view_secondary_container));
    }

    @Test
    public void disclosuresPagerShowsTheVendorsStorageEntries() throws Exception {
        // The vendor is given two storage disclosures before its page opens, so the pager has two
        // entries: the first with an age and the second with a domain.
        didomi.vendorRepository.findVendor(HERE).updateDeviceStorageDisclosures(new Gson().fromJson(
                "{\"disclosures\":[{\"identifier\":\"map_tiles\",\"type\":\"app\",\"maxAgeSeconds\":86400},"
                        + "{\"identifier\":\"last_position\",\"type\":\"app\",\"domain\":\"here.com\"}]}",
                DeviceStorageDisclosures.class));
        openVendorPage("HERE maps", R.id.vendor_detail_storage);
        // The storage button opens a pager of the vendor's disclosures in the secondary container.
        DataProcessingDetailFragment pager = (DataProcessingDetailFragment) secondaryFragment();
        View root = pager.requireView();

        assertEquals("HERE maps", text(root.findViewById(R.id.data_processing_header_title)));
        assertEquals("DEVICE STORAGE: map_tiles", switcherText(root, R.id.data_processing_title));
        // The right key is passed straight to the pager's key listener to move to the next entry.
        pager.keyListener.onKey(pager.scrollView, KeyEvent.KEYCODE_DPAD_RIGHT,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("DEVICE STORAGE: last_position", switcherText(root, R.id.data_processing_title));
        assertTrue(switcherText(root, R.id.data_processing_description_legal).contains("here.com"));
        // The left arrow shows once the pager is on the second entry.
        assertEquals(View.VISIBLE, root.findViewById(R.id.left_arrow_image).getVisibility());
    }

    @Test
    public void qrScreenEncodesThePolicyUrl() throws Exception {
        openVendorPage("Example Advertising Partner", R.id.vendor_detail_policy);
        ImageView image = secondaryFragment().requireView().findViewById(R.id.qr_image);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The bitmap's pixels are read into an ARGB array, from which ZXing builds a luminance
        // source and decodes the QR code.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();

        assertEquals("https://www.example.com/privacy", decoded);
    }

    // --- helpers ---

    private DialogFragment notice() {
        // Returns null when the notice is not shown, as after saving.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("io.didomi.dialog.CONSENT_NOTICE");
    }

    private Fragment categorySheet() {
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("io.didomi.dialog.CATEGORY_DETAIL");
        assertNotNull("the purposes sheet is shown", sheet);
        return sheet;
    }

    private RecyclerView purposesList() {
        // The purposes list lives in the category sheet, so the sheet must be shown.
        return categorySheet().requireView().findViewById(R.id.purposes_view);
    }

    /**
     * A purposes row by its item id, scrolled into view.
     */
    private RecyclerView.ViewHolder purposesRow(long itemId) {
        // Searches by adapter item id, then scrolls to the row and idles so the row is bound and a
        // holder can be found.
        RecyclerView list = purposesList();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            if (list.getAdapter().getItemId(position) == itemId) {
                list.scrollToPosition(position);
                idle();
                return list.findViewHolderForAdapterPosition(position);
            }
        }
        throw new AssertionError("no row " + itemId);
    }

    /**
     * The switch of a purposes row by its item id (-2 is the bulk action row).
     */
    private RMTristateSwitch purposesSwitch(long itemId) {
        RecyclerView.ViewHolder holder = purposesRow(itemId);
        // The bulk row and the purpose rows use different holders, and each reaches its switch in
        // its own way.
        return holder instanceof BulkActionHolder
                ? ((BulkActionHolder) holder).switch_$delegate.getValue()
                : ((PurposeItemHolder) holder).getCustomPurposeSwitch();
    }

    /**
     * Only rows attached to the list are searched, so the vendor must be among those laid out on
     * screen.
     */
    private View vendorRow(String name) {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("io.didomi.dialog.VENDORS");
        assertNotNull("the vendors dialog is shown", dialog);
        RecyclerView list = dialog.requireView().findViewById(R.id.vendors_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView rowName = row.findViewById(R.id.vendor_item_name);
            if (rowName != null && name.contentEquals(rowName.getText())) return row;
        }
        throw new AssertionError("no row for " + name);
    }

    /**
     * Opens the vendors list, then the named vendor's page, then that page's button, idling after
     * each step so the next view exists.
     */
    private void openVendorPage(String vendorName, int buttonId) throws Exception {
        didomi.showPreferences(activity, "vendors");
        idle();
        vendorRow(vendorName).performClick();
        idle();
        secondaryFragment().requireView().findViewById(buttonId).performClick();
        idle();
    }

    private Fragment secondaryFragment() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.view_secondary_container);
        assertNotNull(fragment);
        return fragment;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * The text a TextSwitcher was last given. Robolectric's ViewAnimator keeps its own displayed index, so
     * TextSwitcher.setText always writes the second view here.
     */
    private static String switcherText(View root, int id) {
        return text(((TextSwitcher) root.findViewById(id)).getChildAt(1));
    }

    /**
     * Maps the purposes to their ids, so the sets can be compared by id.
     */
    private static Set<String> ids(Set<Purpose> purposes) {
        Set<String> ids = new HashSet<>();
        for (Purpose purpose : purposes) ids.add(purpose.getId());
        return ids;
    }
}
