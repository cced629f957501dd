package host

import androidx.fragment.app.FragmentActivity

/** The activity whose fragment manager shows a dialog: every FragmentActivity is one. */
typealias DialogHostActivity = FragmentActivity
