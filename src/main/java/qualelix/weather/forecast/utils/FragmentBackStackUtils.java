/*
 * Keeps an ordered list of fragments as a back stack, plus a map from list position to an optional
 * tag. Adding appends to the top, but once a cap set by setMaxFragmentCount is reached, adding
 * replaces the top entry instead. pop takes the top off, toFirstFragment returns the bottom and
 * empties everything, and lookups go by position, tag or exact class. Both containers are created
 * lazily by init on the first add or cap change, so every reader checks them for null first.
 */
package qualelix.weather.forecast.utils;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentBackStackUtils<BaseFragmentClass extends Fragment> {

    /**
     * A value of -1 means no cap; the setter stores only values above 1 and turns anything else
     * into -1.
     */
    private int mMaxFragmentCount = -1;
    private ArrayList<BaseFragmentClass> mBackStackFragmentList;
    /**
     * Keys are positions in mBackStackFragmentList; a fragment added without a tag has no entry
     * here.
     */
    private Map<Integer, String> mFragmentTagList;

    private void init() {
        if (mBackStackFragmentList == null) {
            mBackStackFragmentList = new ArrayList<>();
        }
        if (mFragmentTagList == null) {
            mFragmentTagList = new HashMap<>();
        }
    }

    /**
     * Trims from the top down to the new cap, dropping tags too; for example, with 5 entries and a
     * cap of 3, indices 4 and 3 are removed and 3 remain.
     */
    public void setMaxFragmentCount(int maxFragmentCount) {
        if (maxFragmentCount > 1) {
            init();
            if (maxFragmentCount < mBackStackFragmentList.size()) {
                int i = mBackStackFragmentList.size() - 1;
                while (i >= maxFragmentCount) {
                    if (mFragmentTagList.containsKey(i)) {
                        mFragmentTagList.remove(i);
                    }
                    mBackStackFragmentList.remove(i);
                    i--;
                }
            }
            mMaxFragmentCount = maxFragmentCount;
        } else {
            mMaxFragmentCount = -1;
        }
    }

    public void addToBackStack(BaseFragmentClass baseFragment) {
        if (baseFragment != null) {
            init();
            // The top is replaced only when a cap is active and the list has reached it; for
            // example, with a cap of 3 and 3 entries, index 2 is swapped and the size stays 3.
            if ((mMaxFragmentCount >= 0) && ((mMaxFragmentCount <= 1) || (mMaxFragmentCount <= mBackStackFragmentList.size()))) {
                // The replaced top's tag is dropped and no new tag is stored, so that position
                // ends up untagged.
                mFragmentTagList.remove(mBackStackFragmentList.size() - 1);
                mBackStackFragmentList.remove(mBackStackFragmentList.size() - 1);
                mBackStackFragmentList.add(baseFragment);
            } else {
                mBackStackFragmentList.add(baseFragment);
            }
        }
    }

    public void addToBackStack(BaseFragmentClass baseFragment, String fragmentTag) {
        if (baseFragment != null) {
            init();
            if ((mMaxFragmentCount >= 0) && ((mMaxFragmentCount <= 1) || (mMaxFragmentCount <= mBackStackFragmentList.size()))) {
                int i = mBackStackFragmentList.size() - 1;
                if (mFragmentTagList.containsKey(i)) {
                    mFragmentTagList.remove(i);
                }
                mBackStackFragmentList.remove(i);
                mBackStackFragmentList.add(baseFragment);
                // The new tag takes index i, the same slot the replaced fragment had.
                mFragmentTagList.put(i, fragmentTag);
            } else {
                mBackStackFragmentList.add(baseFragment);
                // The tag is keyed by the index of the fragment just appended.
                mFragmentTagList.put(mBackStackFragmentList.size() - 1, fragmentTag);
            }
        }
    }


    /**
     * Reads without removing; returns null for a negative or out-of-range position, or before
     * anything was added.
     */
    public BaseFragmentClass getFragment(int fragmentPostion) {
        BaseFragmentClass result = null;
        if (mBackStackFragmentList != null && fragmentPostion >= 0 && mBackStackFragmentList.size() > fragmentPostion) {
            result = mBackStackFragmentList.get(fragmentPostion);
        }
        return result;
    }

    public String getFragmentTag(int fragmentPostion) {
        String result = null;
        if (mFragmentTagList != null && mFragmentTagList.containsKey(fragmentPostion)) {
            result = mFragmentTagList.get(fragmentPostion);
        }
        return result;
    }

    /**
     * Compares exact runtime classes with ==, so a subclass instance does not match; the loop
     * stops at the lowest matching index, and -1 means no match.
     */
    private int getClassFragmentPosition(Class<? extends BaseFragmentClass> fragmentClass) {
        int fragmentPostion = -1;
        if (mBackStackFragmentList != null && mBackStackFragmentList.size() > 0) {
            for (int i = 0; i < mBackStackFragmentList.size() && fragmentPostion == -1; i++) {
                if (mBackStackFragmentList.get(i).getClass() == fragmentClass) {
                    fragmentPostion = i;
                }
            }
        }
        return fragmentPostion;
    }

    /**
     * Scans the map for the tag; if several positions share it, the HashMap's iteration order
     * decides which one wins, and null is returned if that position is past the end of the list.
     */
    public BaseFragmentClass getFragmentFromTag(String tag) {
        BaseFragmentClass result = null;
        if (mFragmentTagList != null && mFragmentTagList.containsValue(tag)) {
            int fragmentPostion = -1;
            for (Map.Entry<Integer, String> entry : mFragmentTagList.entrySet()) {
                if (entry.getValue().equals(tag)) {
                    fragmentPostion = entry.getKey();
                    break;
                }
            }

            if (fragmentPostion != -1
                    && mBackStackFragmentList != null
                    && mBackStackFragmentList.size() > fragmentPostion) {
                result = mBackStackFragmentList.get(fragmentPostion);
            }
        }
        return result;
    }

    /**
     * Unlike getFragment(int), this removes the found fragment and its tag from the stack.
     */
    public BaseFragmentClass getFragment(Class<? extends BaseFragmentClass> fragmentClass) {
        BaseFragmentClass result = null;
        int fragmentPostion = getClassFragmentPosition(fragmentClass);
        if (fragmentPostion != -1) {
            result = mBackStackFragmentList.get(fragmentPostion);
            mBackStackFragmentList.remove(fragmentPostion);

            if (mFragmentTagList != null && mFragmentTagList.containsKey(fragmentPostion)) {
                mFragmentTagList.remove(fragmentPostion);
            }
        }
        return result;
    }

    /**
     * Returns null on an empty stack; otherwise it removes the top fragment and any tag at its
     * index.
     */
    public BaseFragmentClass pop() {
        BaseFragmentClass result = null;
        if (mBackStackFragmentList != null && mBackStackFragmentList.size() > 0) {
            int index = mBackStackFragmentList.size() - 1;
            result = mBackStackFragmentList.get(index);
            mBackStackFragmentList.remove(index);
            if (mFragmentTagList.containsKey(index)) {
                mFragmentTagList.remove(index);
            }

        }
        return result;
    }

    /**
     * The caller gets the bottom fragment, but the stack is left completely empty, that fragment
     * included; the cap is kept.
     */
    public BaseFragmentClass toFirstFragment() {
        BaseFragmentClass result = null;
        if (mBackStackFragmentList != null && mBackStackFragmentList.size() > 0) {
            result = mBackStackFragmentList.get(0);
            mBackStackFragmentList.clear();
        }

        if (mFragmentTagList != null && mFragmentTagList.size() > 0) {
            mFragmentTagList.clear();
        }
        return result;
    }

    /**
     * Reports 0 before the first add, when the list does not exist yet.
     */
    public int getSize() {
        return mBackStackFragmentList == null ? 0 : mBackStackFragmentList.size();
    }

    /**
     * Empties both containers but keeps the cap.
     */
    public void clear() {
        if (mBackStackFragmentList != null) {
            mBackStackFragmentList.clear();
        }
        if (mBackStackFragmentList != null) {
            mFragmentTagList.clear();
        }
    }
}
