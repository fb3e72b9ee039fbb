// Stand-in for the Didomi consent SDK's io.didomi.sdk.functionalinterfaces.DidomiEventListener (the SDK is not served):
// one callback per SDK event, each a no-op unless overridden.
package io.didomi.sdk.functionalinterfaces;

import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.ErrorEvent;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.HidePreferencesEvent;
import io.didomi.sdk.events.NoticeClickAgreeEvent;
import io.didomi.sdk.events.NoticeClickDisagreeEvent;
import io.didomi.sdk.events.NoticeClickMoreInfoEvent;
import io.didomi.sdk.events.NoticeClickPrivacyPolicyEvent;
import io.didomi.sdk.events.NoticeClickViewVendorsEvent;
import io.didomi.sdk.events.PreferencesClickAgreeToAllEvent;
import io.didomi.sdk.events.PreferencesClickAgreeToAllPurposesEvent;
import io.didomi.sdk.events.PreferencesClickAgreeToAllVendorsEvent;
import io.didomi.sdk.events.PreferencesClickCategoryAgreeEvent;
import io.didomi.sdk.events.PreferencesClickCategoryDisagreeEvent;
import io.didomi.sdk.events.PreferencesClickDisagreeToAllEvent;
import io.didomi.sdk.events.PreferencesClickDisagreeToAllPurposesEvent;
import io.didomi.sdk.events.PreferencesClickDisagreeToAllVendorsEvent;
import io.didomi.sdk.events.PreferencesClickPurposeAgreeEvent;
import io.didomi.sdk.events.PreferencesClickPurposeDisagreeEvent;
import io.didomi.sdk.events.PreferencesClickResetAllPurposesEvent;
import io.didomi.sdk.events.PreferencesClickSaveChoicesEvent;
import io.didomi.sdk.events.PreferencesClickVendorAgreeEvent;
import io.didomi.sdk.events.PreferencesClickVendorDisagreeEvent;
import io.didomi.sdk.events.PreferencesClickVendorSaveChoicesEvent;
import io.didomi.sdk.events.PreferencesClickViewPurposesEvent;
import io.didomi.sdk.events.PreferencesClickViewVendorsEvent;
import io.didomi.sdk.events.ReadyEvent;
import io.didomi.sdk.events.ShowNoticeEvent;
import io.didomi.sdk.events.ShowPreferencesEvent;
import io.didomi.sdk.events.SyncDoneEvent;
import io.didomi.sdk.events.SyncErrorEvent;

public interface DidomiEventListener {
    default void onReady(ReadyEvent event) {
    }

    default void onConsentChanged(ConsentChangedEvent event) {
    }

    default void onShowNotice(ShowNoticeEvent event) {
    }

    default void onHideNotice(HideNoticeEvent event) {
    }

    default void onShowPreferences(ShowPreferencesEvent event) {
    }

    default void onHidePreferences(HidePreferencesEvent event) {
    }

    default void onNoticeClickAgree(NoticeClickAgreeEvent event) {
    }

    default void onNoticeClickDisagree(NoticeClickDisagreeEvent event) {
    }

    default void onNoticeClickMoreInfo(NoticeClickMoreInfoEvent event) {
    }

    default void onNoticeClickViewVendors(NoticeClickViewVendorsEvent event) {
    }

    default void onNoticeClickPrivacyPolicy(NoticeClickPrivacyPolicyEvent event) {
    }

    default void onPreferencesClickAgreeToAll(PreferencesClickAgreeToAllEvent event) {
    }

    default void onPreferencesClickDisagreeToAll(PreferencesClickDisagreeToAllEvent event) {
    }

    default void onPreferencesClickPurposeAgree(PreferencesClickPurposeAgreeEvent event) {
    }

    default void onPreferencesClickPurposeDisagree(PreferencesClickPurposeDisagreeEvent event) {
    }

    default void onPreferencesClickViewVendors(PreferencesClickViewVendorsEvent event) {
    }

    default void onPreferencesClickSaveChoices(PreferencesClickSaveChoicesEvent event) {
    }

    default void onPreferencesClickVendorAgree(PreferencesClickVendorAgreeEvent event) {
    }

    default void onPreferencesClickVendorDisagree(PreferencesClickVendorDisagreeEvent event) {
    }

    default void onPreferencesClickVendorSaveChoices(PreferencesClickVendorSaveChoicesEvent event) {
    }

    default void onPreferencesClickViewPurposes(PreferencesClickViewPurposesEvent event) {
    }

    default void onPreferencesClickAgreeToAllPurposes(PreferencesClickAgreeToAllPurposesEvent event) {
    }

    default void onPreferencesClickDisagreeToAllPurposes(PreferencesClickDisagreeToAllPurposesEvent event) {
    }

    default void onPreferencesClickResetAllPurposes(PreferencesClickResetAllPurposesEvent event) {
    }

    default void onPreferencesClickAgreeToAllVendors(PreferencesClickAgreeToAllVendorsEvent event) {
    }

    default void onPreferencesClickDisagreeToAllVendors(PreferencesClickDisagreeToAllVendorsEvent event) {
    }

    default void onPreferencesClickCategoryAgree(PreferencesClickCategoryAgreeEvent event) {
    }

    default void onPreferencesClickCategoryDisagree(PreferencesClickCategoryDisagreeEvent event) {
    }

    default void onError(ErrorEvent event) {
    }

    default void onSyncDone(SyncDoneEvent event) {
    }

    default void onSyncError(SyncErrorEvent event) {
    }

}
