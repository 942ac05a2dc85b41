/*
 * Lists the composers with their song counts. A tap does nothing.
 */
package fragment;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import repository.PlaylistRepository;

/** The composers tab, with the number of songs of each. */
public class ComposerListFragment extends GroupPageFragment {
    @Override
    protected List load(Context context) {
        List<String[]> rows = new ArrayList<>();
        for (String[] composer : PlaylistRepository.getComposers(context)) {
            // Reshapes each {name, count} into the group row {key, name, count}, with the name as
            // both key and label.
            rows.add(new String[]{composer[0], composer[0], composer[1]});
        }
        return rows;
    }

    @Override
    protected void onItemClick(int position) {
    }
}
