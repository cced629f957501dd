package installations;

import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.InstallationTokenResult;

/**
 * Supplies the installation id and an InstallationTokenResult token, each as a pending task.
 */
public interface InstallationsProvider {
  Task<String> getInstallationId();

  Task<InstallationTokenResult> getAuthToken(boolean forceRefresh);
}
