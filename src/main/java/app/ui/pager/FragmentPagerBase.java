package app.ui.pager;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Pager adapter base that keeps the pages it has instantiated, so the host can reach the live
 * fragment shown at a position (getItem builds a new one).
 */
public abstract class FragmentPagerBase extends FragmentStatePagerAdapter {
    private final SparseArray<Fragment> pages = new SparseArray<>();

    public FragmentPagerBase(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        pages.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        pages.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The fragment the pager holds at the position, or null when that page is not instantiated.
     */
    public Fragment getFragment(int position) {
        return pages.get(position);
    }
}
