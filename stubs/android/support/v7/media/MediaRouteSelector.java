// Stands in for android.support.v7.media.MediaRouteSelector (mediarouter-v7, not served): a plain stand-in.
// A selector is the set of control categories a route must offer.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {
    private final List<String> mControlCategories;

    MediaRouteSelector(List<String> controlCategories) {
        mControlCategories = controlCategories;
    }

    public List<String> getControlCategories() {
        return mControlCategories;
    }

    public static final class Builder {
        private final ArrayList<String> mCategories = new ArrayList<>();

        /**
         * A null category is accepted and stored here, while the support library's builder throws
         * IllegalArgumentException for it.
         */
        public Builder addControlCategory(String category) {
            if (!mCategories.contains(category)) {
                mCategories.add(category);
            }
            return this;
        }

        public Builder addSelector(MediaRouteSelector selector) {
            for (String category : selector.getControlCategories()) {
                addControlCategory(category);
            }
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new ArrayList<>(mCategories));
        }
    }
}
