/*
 * Lists every item of hol11stEr_Sist.arrayListModMcpack vertically through Adapter, built once in
 * onCreateView. onResume redraws the list so that changes made to that shared list from another
 * screen, such as a toggled favorite, show on return.
 */
package sonic.world.sibyl

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import sonic.world.sibyl.adapter.Adapter

class FragmentMcpackItem : Fragment() {
    var mcpackItems: RecyclerView? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.mcpack_fragment, container, false)
        mcpackItems = view.findViewById<RecyclerView>(R.id.mcpack_item_recycler)
        mcpackItems?.layoutManager = LinearLayoutManager(context)
        mcpackItems?.adapter = Adapter(hol11stEr_Sist.arrayListModMcpack)
        return view
    }

    override fun onResume() {
        // The safe calls make this do nothing if the view or adapter was never set; on the first
        // resume it only redraws what onCreateView just bound.
        mcpackItems?.adapter?.notifyDataSetChanged()
        super.onResume()
    }
}
