package setup

import android.app.Activity
import com.branotor.cloud.fragment.MXT3DCloudFragment

/**
 * AR set-up run during the cloud start: keeps downloaded 3D assets on disk.
 */
class ArSetup {
    fun start(activity: Activity) {
        MXT3DCloudFragment.EnableDiskCaching(true)
    }
}
