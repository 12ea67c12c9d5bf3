// Stand-in for com.duolingo.open.rtlviewpager.RtlViewPager (not served here), written from the app's
// uses in ui/fragments/servicesSlides/SetupSlidesAdapter.kt (inflated from a layout; adapter,
// currentItem, addOnPageChangeListener; CircleIndicator.setViewPager, which also removes listeners).
// A ViewPager that, in a right-to-left layout, shows its pages in mirrored order: page 0 on the right.
// Callers see page positions only in the adapter's order, in either direction.
package com.duolingo.open.rtlviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class RtlViewPager extends ViewPager {

    private final Map<OnPageChangeListener, MirroringListener> listeners = new HashMap<>();
    @Nullable private MirroringAdapter mirroringAdapter;
    private boolean rtl;

    public RtlViewPager(@NonNull Context context) {
        super(context);
    }

    public RtlViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** Between the adapter's position and the pager's (its pages laid out left to right): the same map both ways. */
    private int mirror(int position) {
        return mirroringAdapter == null ? position : mirroringAdapter.mirror(position);
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        boolean nowRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL;
        if (nowRtl == rtl) return;
        int item = getCurrentItem();
        rtl = nowRtl;
        if (mirroringAdapter != null) {
            // The pages move to their places in the new direction; the same page stays current.
            mirroringAdapter.notifyDataSetChanged();
            setCurrentItem(item, false);
        }
    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        if (mirroringAdapter != null) mirroringAdapter.detach();
        mirroringAdapter = adapter == null ? null : new MirroringAdapter(adapter);
        super.setAdapter(mirroringAdapter);
        if (mirroringAdapter != null) setCurrentItem(0, false);
    }

    @Nullable
    @Override
    public PagerAdapter getAdapter() {
        return mirroringAdapter == null ? null : mirroringAdapter.delegate;
    }

    @Override
    public int getCurrentItem() {
        return mirror(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(mirror(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(mirror(item), smoothScroll);
    }

    @Override
    public void addOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        MirroringListener mirroring = new MirroringListener(listener);
        MirroringListener old = listeners.put(listener, mirroring);
        if (old != null) super.removeOnPageChangeListener(old);
        super.addOnPageChangeListener(mirroring);
    }

    @Override
    public void removeOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        MirroringListener mirroring = listeners.remove(listener);
        if (mirroring != null) super.removeOnPageChangeListener(mirroring);
    }

    /** Passes the pager's positions to the listener in the adapter's order. */
    private final class MirroringListener implements OnPageChangeListener {
        private final OnPageChangeListener listener;

        MirroringListener(OnPageChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (!rtl || mirroringAdapter == null || positionOffset == 0f) {
                listener.onPageScrolled(mirror(position), positionOffset, positionOffsetPixels);
                return;
            }
            // The pager's pages position (left) and position + 1 (right) are showing: in the adapter's
            // order the right one comes first, and the left one is the part scrolled to.
            int pagePixels = Math.round(positionOffsetPixels / positionOffset);
            listener.onPageScrolled(mirror(position + 1), 1f - positionOffset, pagePixels - positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            listener.onPageSelected(mirror(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            listener.onPageScrollStateChanged(state);
        }
    }

    /** The app's adapter seen in the pager's order. */
    private final class MirroringAdapter extends PagerAdapter {
        final PagerAdapter delegate;
        /** The adapter position each page object was made for. */
        private final Map<Object, Integer> positions = new IdentityHashMap<>();
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                MirroringAdapter.this.notifyDataSetChanged();
            }
        };

        MirroringAdapter(PagerAdapter delegate) {
            this.delegate = delegate;
            delegate.registerDataSetObserver(observer);
        }

        void detach() {
            delegate.unregisterDataSetObserver(observer);
        }

        int mirror(int position) {
            return rtl ? delegate.getCount() - 1 - position : position;
        }

        /** The adapter position of a page object, known since it was made, else the mirror of its pager position. */
        private int adapterPosition(int position, Object object) {
            Integer known = positions.get(object);
            return known != null ? known : mirror(position);
        }

        @Override
        public int getCount() {
            return delegate.getCount();
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            delegate.startUpdate(container);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            int adapterPosition = mirror(position);
            Object object = delegate.instantiateItem(container, adapterPosition);
            positions.put(object, adapterPosition);
            return object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            int adapterPosition = adapterPosition(position, object);
            positions.remove(object);
            delegate.destroyItem(container, adapterPosition, object);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            delegate.setPrimaryItem(container, adapterPosition(position, object), object);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            delegate.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return delegate.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            int adapterPosition = delegate.getItemPosition(object);
            if (adapterPosition == POSITION_NONE) return POSITION_NONE;
            if (adapterPosition == POSITION_UNCHANGED) {
                // Unchanged in the adapter's order may still be a move in the pager's (the count or
                // the direction changed).
                Integer known = positions.get(object);
                if (known == null) return POSITION_UNCHANGED;
                adapterPosition = known;
            } else {
                positions.put(object, adapterPosition);
            }
            return mirror(adapterPosition);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return delegate.getPageTitle(mirror(position));
        }

        @Override
        public float getPageWidth(int position) {
            return delegate.getPageWidth(mirror(position));
        }

        @Nullable
        @Override
        public Parcelable saveState() {
            return delegate.saveState();
        }

        @Override
        public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
            delegate.restoreState(state, loader);
        }
    }
}
