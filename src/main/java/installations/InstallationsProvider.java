package installations;

import com.google.firebase.installations.f_2;

import tasks.PendingTask;

/**
 * Supplies the installation id and an f_2 token, each as a pending task.
 */
public interface InstallationsProvider {
  PendingTask<String> getInstallationId();

  PendingTask<f_2> getAuthToken(boolean forceRefresh);
}
