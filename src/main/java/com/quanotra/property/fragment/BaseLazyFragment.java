/*
 * Calls onFirstUserVisible only once, the first time the visibility hint becomes true, so
 * subclasses can defer setup until their page is shown.
 */
package com.quanotra.property.fragment;

public abstract class BaseLazyFragment extends BaseFragmet {
    private boolean isFirstResume=true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            if(isFirstResume){
                isFirstResume=false;
                onFirstUserVisible();
            }
        }
    }
    /**
     * 第一次fragment可见（进行初始化工作）
     */

    protected abstract void onFirstUserVisible();
}
