// Stand-in for com.facebook.share.model.ShareModelBuilder (facebook-share): the builder of
// shareable content.
package com.facebook.share.model;

public interface ShareModelBuilder<P extends ShareModel, E extends ShareModelBuilder<P, E>> {
    P build();

    E readFrom(P model);
}
