/*
 * Gives every grid cell offsets so that all gaps between cells and along the edges come out equal
 * to space.
 */
package cn.dravanix.merchant.ezviz.vod

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Equal gaps of [space] px between the cells of a grid and along its edges. */
class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        // Across the columns, each cell's left and right offsets add up to space. Example with 3
        // columns and space 30: columns 0, 1, 2 get left 30, 20, 10 and right 10, 20, 30. Each gap
        // between cells is then 10+20 or 20+10, and both outer edges are 30.
        outRect.left = space - column * space / spanCount
        outRect.right = (column + 1) * space / spanCount
        // Only the first row gets a top offset; every row gets a bottom offset, which also spaces
        // the rows apart.
        outRect.top = if (position < spanCount) space else 0
        outRect.bottom = space
    }
}
