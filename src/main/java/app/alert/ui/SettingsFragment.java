package app.alert.ui;

import androidx.fragment.app.Fragment;

/**
 * Host fragment that FinishTaskListener closes the task from; it has no view of its own.
 */
public class SettingsFragment extends Fragment {
}
