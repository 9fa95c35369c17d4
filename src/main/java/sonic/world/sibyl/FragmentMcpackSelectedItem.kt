/*
 * Shows only the items of hol11stEr_Sist.arrayListModMcpack whose isFavorite is true, in a
 * vertical list. A filtered snapshot cannot follow later flag changes, so onResume filters the
 * shared list again and binds a new Adapter rather than just redrawing.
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
import sonic.world.sibyl.data.ModMcpack

class FragmentMcpackSelectedItem : Fragment() {
    var mcpackSelectItems: RecyclerView? = null
    lateinit var favoriteMcpackList:ArrayList<ModMcpack>
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.mcpack_favorite_fragment, container, false)
        // The list is a snapshot: if the shared list holds three items and only the second is a
        // favorite, this holds just that one, and later flag changes leave it as is.
        favoriteMcpackList = ArrayList<ModMcpack>()

        mcpackSelectItems = view.findViewById<RecyclerView>(R.id.mcpack_favorite_item)
        mcpackSelectItems?.layoutManager = LinearLayoutManager(context)
        favoriteMcpackList.addAll(hol11stEr_Sist.arrayListModMcpack.filter { it.isFavorite })
        mcpackSelectItems?.adapter = Adapter(favoriteMcpackList)
        return view
    }

    override fun onResume() {
        // On the first resume this repeats the filtering done in onCreateView; on later resumes it
        // picks up favorites added or removed on the detail screen.
        favoriteMcpackList = ArrayList<ModMcpack>()
        favoriteMcpackList.addAll(hol11stEr_Sist.arrayListModMcpack.filter { it.isFavorite })
        mcpackSelectItems?.adapter = Adapter(favoriteMcpackList)
        super.onResume()
    }
}
