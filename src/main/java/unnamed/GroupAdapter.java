/*
 * Flattens letter groups into header, category and child rows for a ListView, and sends taps back
 * to ServerGroupsFragment. The constructor and every notifyDataSetChanged rebuild items from
 * groups and from the open-code set, so changes to either appear only after that call. getView
 * tags the row, its automatic-connection area and its expand indicator with their category.
 * onClick reads that tag and picks the action by the id of the tapped view. The open-code set is
 * handed in and changed here, so the caller shares the expanded state.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.fragment.main.ServerGroupsFragment;
import com.garralia.android.fvclient.model.FVModelCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.util.CommonUtils;
import app.util.StringUtils;

/**
 * The server groups list: each letter group is a header row followed by its categories. A category
 * whose code is in the open codes also shows its child categories below it. Tapping a category
 * opens its servers, and its automatic button matches a server of that location.
 */
public class GroupAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * The letter groups, each a category named by its letter whose children are the categories.
     */
    public final List groups;
    /**
     * The flattened rows, rebuilt from groups on every notifyDataSetChanged.
     */
    public final ArrayList items = new ArrayList();
    private final ServerGroupsFragment fragment;
    /**
     * Codes of categories whose child rows are shown; onClick adds and removes codes in this
     * caller's set.
     */
    private final Set openCodes;
    /**
     * Code of the highlighted category; null or empty highlights no row.
     */
    private String filter;

    public GroupAdapter(ServerGroupsFragment fragment, List groups, Set openCodes) {
        this.fragment = fragment;
        this.groups = groups;
        this.openCodes = openCodes;
        // Rows must exist before the first getCount call.
        buildItems();
    }

    /**
     * Shows the flag for a flag channel and the province character otherwise, as the level-one
     * list does.
     */
    public static void bindFlag(ImageView flag, TextView province, FVModelCategory category) {
        if (FVApp.isFlyChannel()) {
            province.setVisibility(View.GONE);
            flag.setImageResource(CommonUtils.getFlagResId(flag.getContext(), category.mCode));
            flag.setVisibility(View.VISIBLE);
        } else {
            flag.setVisibility(View.GONE);
            province.setText(CommonUtils.getProvinceCharacter(category.mCode));
            province.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the category with this code as the current one; null marks none.
     */
    public void setFilter(String code) {
        filter = code;
        // This override also rebuilds the rows.
        notifyDataSetChanged();
    }

    private void buildItems() {
        // Clearing first keeps each rebuild from appending a second copy of every row.
        items.clear();
        for (Object object : groups) {
            FVModelCategory group = (FVModelCategory) object;
            items.add(new GroupItem(0, null, group.mName));
            for (FVModelCategory category : group.mChildCategories) {
                items.add(new GroupItem(1, category, group.mName));
                // Example: group A holding X (open, two children) and Y yields the rows header A,
                // X, X's two children, then Y. A null child list adds nothing.
                if (category.mChildCategories != null && openCodes.contains(category.mCode)) {
                    for (FVModelCategory child : category.mChildCategories) {
                        items.add(new GroupItem(2, child, group.mName));
                    }
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Rows are rebuilt before the base class notifies the ListView, so getCount and getItem
        // already return the new rows.
        buildItems();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GroupItem getItem(int position) {
        return (GroupItem) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Types 1 and 2 share the category layout, so a recycled view always matches the row it is
        // reused for.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type == 0 ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows take no clicks; areAllItemsEnabled returning false makes ListView consult
        // this per row.
        return getItemViewType(position) != 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupItem item = getItem(position);
        if (item.type == 0) {
            // A recycled view arrives only for the same view type, so a view is inflated only when
            // none is given.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.view_server_group_letter, null);
            }
            ((TextView) convertView.findViewById(R.id.textGroupLetter)).setText(item.letter);
            return convertView;
        }
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.view_server_group_item, null);
        }
        FVModelCategory category = item.category;
        bindFlag(convertView.findViewById(R.id.imageFlag), convertView.findViewById(R.id.textProvince), category);
        ((TextView) convertView.findViewById(R.id.textCategoryTitle)).setText(category.mName);
        ((TextView) convertView.findViewById(R.id.textServerNumber)).setText("(" + category.mSize + ")");
        // Child rows are indented under their category.
        convertView.setPaddingRelative(item.type == 2 ? convertView.getResources().getDimensionPixelSize(R.dimen.px60) : 0, 0, 0, 0);
        // isNotEmpty guards the equals call, so a null filter selects no row.
        convertView.setSelected(StringUtils.isNotEmpty(filter) && filter.equals(category.mCode));
        // The row, the automatic-connection area and the indicator are clicked separately, so each
        // carries the category for onClick.
        convertView.setTag(R.id.tag_item, category);
        convertView.setOnClickListener(this);
        View randomConnection = convertView.findViewById(R.id.layoutRandomConnection);
        randomConnection.setTag(R.id.tag_item, category);
        randomConnection.setOnClickListener(this);
        ImageView indicator = convertView.findViewById(R.id.imageGroupIndicator);
        // Only type 1 rows with children show the indicator; child rows never expand, matching the
        // single level that buildItems adds.
        boolean hasChildren = item.type == 1 && category.mChildCategories != null && !category.mChildCategories.isEmpty();
        indicator.setVisibility(hasChildren ? View.VISIBLE : View.GONE);
        indicator.setSelected(openCodes.contains(category.mCode));
        indicator.setTag(R.id.tag_item, category);
        indicator.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        Object object = v.getTag(R.id.tag_item);
        // Ignores clicks on views that carry no category tag.
        if (!(object instanceof FVModelCategory)) {
            return;
        }
        FVModelCategory category = (FVModelCategory) object;
        int id = v.getId();
        if (id == R.id.layoutRandomConnection) {
            fragment.startMatchServer(category);
        } else if (id == R.id.imageGroupIndicator) {
            // Opens or closes the category's child rows.
            if (!openCodes.remove(category.mCode)) {
                // remove returns false when the code was closed, so the code is added instead;
                // this one call both tests and toggles.
                openCodes.add(category.mCode);
            }
            // Rebuilds the rows so the child rows appear or disappear at once.
            notifyDataSetChanged();
        } else {
            // Any other tagged view is the row itself, which opens the category's servers.
            fragment.dispatchCategory(category);
        }
    }
}
