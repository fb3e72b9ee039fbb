// Stand-in for com.facebook.share.model.ShareModel (facebook-share): the shareable content type.
package com.facebook.share.model;

import android.os.Parcelable;

public interface ShareModel extends Parcelable {
}
