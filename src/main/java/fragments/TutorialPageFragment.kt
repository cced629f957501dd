/*
 * Shows one tutorial page's image. newInstance stores the TutorialItem in the fragment's
 * arguments, so a fragment the system recreates still finds its item.
 */
package fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bobsfurniture.retail.R
import com.vallero.homeserviceswebkittemplate.shared.tutorial.TutorialItem

/**
 * One page of the tutorial pager: shows the page's image.
 */
class TutorialPageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_tutorial_page, container, false)
        // requireArguments throws when the fragment was made without arguments. The cast fails if
        // the stored value is not a TutorialItem.
        val item = requireArguments().getSerializable(ITEM) as TutorialItem
        view.findViewById<ImageView>(R.id.tutorialImage).setImageResource(item.image)
        return view
    }

    companion object {
        private const val ITEM = "item"

        fun newInstance(item: TutorialItem) = TutorialPageFragment().apply {
            arguments = Bundle().apply { putSerializable(ITEM, item) }
        }
    }
}
