/* Stand-in for the accessors that the Kotlin Android Extensions plugin generates from the layout
 * single_image_page (the plugin can't run in this build): each one looks its view up by id. */
package kotlinx.android.synthetic.main.single_image_page.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talritor.travelmukdahan.R

val View.imageView: ImageView get() = findViewById(R.id.imageView)

val View.textViewContent: TextView get() = findViewById(R.id.textViewContent)
