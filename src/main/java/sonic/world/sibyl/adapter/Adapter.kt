/*
 * Binds each ModMcpack of the given list to an inflated mcpack_item row, showing its z68pusd4
 * title, a picture decoded from the stallion/ assets folder by z68pusf2, and a star that follows
 * isFavorite. A tap stores the row's item in hol11stEr_Sist.currentMcpackMod and then starts
 * cO0bal1t_TET, so the details screen finds the tapped item in that shared field.
 */
package sonic.world.sibyl.adapter

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import sonic.world.sibyl.R
import sonic.world.sibyl.cO0bal1t_TET
import sonic.world.sibyl.data.ModMcpack
import sonic.world.sibyl.hol11stEr_Sist

/**
 * Rows of the mods and favorites lists. A row tap makes its item currentMcpackMod and opens the
 * details screen.
 */
class Adapter(private val mcpackList: ArrayList<ModMcpack>) : RecyclerView.Adapter<Adapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image_mcpack_item)
        val title: TextView = view.findViewById(R.id.title_mcpack_item)
        val favorite: ImageView = view.findViewById(R.id.favorite_mcpack_item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.mcpack_item, parent, false)
    )

    override fun getItemCount() = mcpackList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val mcpack = mcpackList[position]
        val context = holder.itemView.context
        holder.title.text = mcpack.z68pusd4
        // use closes the asset stream after decoding; a missing picture makes open throw out of
        // the bind.
        context.assets.open("stallion/" + mcpack.z68pusf2).use {
            holder.image.setImageBitmap(BitmapFactory.decodeStream(it))
        }
        // Set on every bind, because a recycled row would otherwise keep the previous item's star.
        holder.favorite.setImageResource(
            if (mcpack.isFavorite) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off
        )
        // The listener is replaced on each bind, so a recycled row always opens the item it now
        // shows.
        holder.itemView.setOnClickListener {
            // This must come before startActivity, since the details screen reads the item from
            // this field.
            hol11stEr_Sist.currentMcpackMod = mcpack
            context.startActivity(Intent(context, cO0bal1t_TET::class.java))
        }
    }
}
