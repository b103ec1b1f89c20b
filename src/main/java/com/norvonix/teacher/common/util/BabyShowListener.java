/*
 * Per-item action callbacks keyed by list position; the comment callback also passes a type and a
 * string.
 */
package com.norvonix.teacher.common.util;

public interface BabyShowListener {
    public void onCollectClick(int position);

    public void onGoodClik(int position);

    public void onCommentClick(int position, int type, String toparent);

    public void onMoreClick(int position);

    public void onDeleteClick(int position);

}
