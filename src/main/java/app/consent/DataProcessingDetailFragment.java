/*
 * Shows a full-screen pager over the selected vendor's device storage disclosures, paged with the
 * D-pad. onCreate takes two view models from the service locator component, loads the vendor's
 * disclosures into the disclosures model, and resets both its selection and the vendor model's
 * pageIndex to 0. onCreateView builds the two text switchers and draws the first page. After that,
 * the scroll view's key listener moves the selection one step left or right, sets slide animations
 * for that direction, and calls refreshContent to redraw the title, description and arrows from
 * the disclosures model.
 */
package app.consent;

import android.animation.LayoutTransition;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.vendor.disclosure.DeviceStorageDetailsViewModel;

import com.bridemex.radars_uk_free.R;

import io.didomi.sdk.Vendor;
import io.didomi.sdk.models.DeviceStorageDisclosure;
import io.didomi.sdk.models.DeviceStorageDisclosures;

import java.util.List;

public final class DataProcessingDetailFragment extends Fragment {

    public ScrollView scrollView;
    /**
     * Its pageIndex is moved together with the disclosures model's selectedIndex, so the two
     * counters stay equal while paging.
     */
    public VendorDetailViewModel model;
    public DeviceStorageDetailsViewModel disclosuresModel;
    public View rootView;
    public TextSwitcher descriptionTextSwitcher;
    public TextSwitcher titleTextSwitcher;


    /**
     * A left or right key-down fails both key checks and lands in the else branch, so it returns
     * false like any other key; only the release turns the page.
     */
    public final View.OnKeyListener keyListener = (v, keyCode, event) -> {

        // Left/right key releases are always consumed, even at the first or last disclosure
        boolean consume = true;

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_UP) {

            // The index > 0 guard means selectDisclosure is never asked for index -1.
            if(getDisclosuresModel().selectedIndex > 0) {
                getDisclosuresModel().selectDisclosure(getDisclosuresModel().selectedIndex-1);
                getModel().pageIndex -= 1;

                // The animations are set before refreshContent because a TextSwitcher uses
                // whichever in and out animations are current when setText runs. Going left, the
                // new text enters from the left and the old text leaves to the right.
                descriptionTextSwitcher.setInAnimation(getContext(), R.anim.text_enter_from_left_alpha);
                descriptionTextSwitcher.setOutAnimation(getContext(), R.anim.text_exit_to_right_alpha);

                titleTextSwitcher.setInAnimation(getContext(), R.anim.text_enter_from_left_alpha);
                titleTextSwitcher.setOutAnimation(getContext(), R.anim.text_exit_to_right_alpha);

                refreshContent();
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_UP) {

            List<DeviceStorageDisclosure> disclosures = getDisclosuresModel().getDisclosures();

            // A null list or the last index stops the step. For example, with 3 disclosures the
            // last index is 2, and a right release at 2 changes nothing.
            if (disclosures != null && getDisclosuresModel().selectedIndex < disclosures.size() - 1) {
                getDisclosuresModel().selectDisclosure(getDisclosuresModel().selectedIndex + 1);
                getModel().pageIndex += 1;

                descriptionTextSwitcher.setInAnimation(getContext(), R.anim.text_enter_from_right_alpha);
                descriptionTextSwitcher.setOutAnimation(getContext(), R.anim.text_exit_to_left_alpha);

                titleTextSwitcher.setInAnimation(getContext(), R.anim.text_enter_from_right_alpha);
                titleTextSwitcher.setOutAnimation(getContext(), R.anim.text_exit_to_left_alpha);

                refreshContent();
            }
        } else {
            // Any other key is not consumed, so the scroll view can still handle it, for example
            // to scroll up or down.
            consume = false;
        }


        return consume;
    };


    /**
     * Opens the pager over the activity's content, on the back stack. The phone purposes list opens it from a data
     * processing row; the pager shows the storage disclosures of the vendor selected in the vendor screens.
     */
    public static void show(FragmentManager fragmentManager, DataProcessing dataProcessing) {
        // add, rather than replace, leaves the fragment underneath in place, so popping this back
        // stack entry returns to it as it was.
        fragmentManager.beginTransaction()
                .add(android.R.id.content, new DataProcessingDetailFragment())
                .addToBackStack("io.didomi.dialog.DATA_PROCESSING_DETAIL")
                .commit();
    }

    public final VendorDetailViewModel getModel() {
        return model;
    }

    public final DeviceStorageDetailsViewModel getDisclosuresModel() {
        return disclosuresModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DidomiComponent component = (DidomiComponent) ServiceLocator.getComponent();
        model = component.vendorDisclosureViewModelProvider.get();
        disclosuresModel = component.deviceStorageDetailsViewModelProvider.get();
        // The pager goes through the storage disclosures of the vendor selected in the vendor screens, from the
        // first one.
        Vendor vendor = model.selectedVendor.getValue();
        DeviceStorageDisclosures disclosures = vendor == null ? null : vendor.getDeviceStorageDisclosures();
        // A missing vendor, or a vendor without disclosures, gives an empty
        // DeviceStorageDisclosures, so setDisclosures never receives null.
        disclosuresModel.setDisclosures(disclosures == null ? new DeviceStorageDisclosures() : disclosures);
        disclosuresModel.vendorName = vendor == null ? "" : vendor.getName();
        disclosuresModel.selectDisclosure(0);
        // pageIndex restarts together with the selection, so each new pager begins at the first
        // disclosure.
        model.pageIndex = 0;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_tv_data_processing_detail, container, false);

        scrollView = rootView.findViewById(R.id.data_processing_scroll_view);
        // Paging keys are read from the scroll view, so they reach this listener only while that
        // view receives key events.
        scrollView.setOnKeyListener(keyListener);

        descriptionTextSwitcher = rootView.findViewById(R.id.data_processing_description_legal);
        // Each TextSwitcher needs a factory for its TextViews before setText is called. From API
        // 23 (M) the SDK check uses setTextAppearance(int); below that it uses the overload that
        // takes a context.
        descriptionTextSwitcher.setFactory(() -> {
            TextView textView = new TextView(getContext());
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                textView.setTextAppearance(R.style.DidomiTVTextLarge);
            } else {
                textView.setTextAppearance(getContext(), R.style.DidomiTVTextLarge);
            }
            return textView;
        });

        titleTextSwitcher = rootView.findViewById(R.id.data_processing_title);
        titleTextSwitcher.setFactory(() -> {
            TextView text = new TextView(getContext());
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                text.setTextAppearance(R.style.DidomiTVTextAction);
            } else {
                text.setTextAppearance(getContext(), R.style.DidomiTVTextAction);
            }
            return text;
        });
        // The header is set once, since the vendor name doesn't change while paging;
        // refreshContent then renders page 0.
        updateHeaderTitle();
        refreshContent();

        LinearLayout container_layout = rootView.findViewById(R.id.data_processing_container);
        // CHANGING transitions animate the container's children when their size changes, for
        // example when a longer description replaces a shorter one.
        container_layout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

        return  rootView;
    }

    @Override
    public void onDestroyView() {
        // Removing the listener stops key events on the old view hierarchy from reaching this
        // fragment after its view is gone.
        scrollView.setOnKeyListener(null);
        super.onDestroyView();
    }

    /**
     * With 3 disclosures, index 0 shows only the right arrow, index 1 shows both, and index 2
     * shows only the left. Zero or one disclosure hides both. INVISIBLE keeps each arrow's space,
     * so the layout doesn't shift between pages.
     */
    private void updateArrowVisibility() {
        ImageView arrowRight = rootView.findViewById(R.id.data_processing_right_arrow_image);
        ImageView arrowLeft = rootView.findViewById(R.id.left_arrow_image);

        List<DeviceStorageDisclosure> disclosures = getDisclosuresModel().getDisclosures();
        int disclosuresCount = disclosures == null ? 0 : disclosures.size();

        if (disclosuresCount <= 1) {
            arrowLeft.setVisibility(View.INVISIBLE);
            arrowRight.setVisibility(View.INVISIBLE);
        } else {
            int idx = getDisclosuresModel().selectedIndex;
            if (idx == 0) {
                arrowRight.setVisibility(View.VISIBLE);
                arrowLeft.setVisibility(View.INVISIBLE);
            } else if (idx == disclosuresCount - 1) {
                arrowRight.setVisibility(View.INVISIBLE);
                arrowLeft.setVisibility(View.VISIBLE);
            } else {
                arrowRight.setVisibility(View.VISIBLE);
                arrowLeft.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs after every selection change and once when the view is created. All three steps read
     * the disclosures model's current selection, so selectDisclosure must run before this.
     */
    private void refreshContent() {
        updateTitle();
        updateDescription();
        updateArrowVisibility();
    }

    private void updateDescription() {
        DeviceStorageDisclosure selectedDisclosure = getDisclosuresModel().selectedDisclosure;

        // With no selected disclosure, the description keeps its current text, which on a new view
        // is the factory's empty TextView.
        if (selectedDisclosure != null) {
            String desc = getDisclosuresModel().buildDescription(selectedDisclosure);
            descriptionTextSwitcher.setText(desc);
        }
    }

    private void updateHeaderTitle() {
        TextView title = rootView.findViewById(R.id.data_processing_header_title);
        title.setText(getDisclosuresModel().vendorName);
    }

    private void updateTitle() {
        DeviceStorageDetailsViewModel disclosuresModel = getDisclosuresModel();

        String title = disclosuresModel.languagesHelper.getResourceText("device_storage", TextCase.UPPER_CASE, null, null);
        DeviceStorageDisclosure disclosure = disclosuresModel.selectedDisclosure;
        // The result is the upper-case "device_storage" label followed by ": " and the disclosure
        // identifier. Without a selection, only the label is shown.
        titleTextSwitcher.setText(disclosure == null ? title : title + ": " + disclosure.getIdentifier());
    }


}
