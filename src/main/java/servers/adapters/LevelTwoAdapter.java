/*
 * Lists the direct child categories of one category, one row each, showing the child's name, its
 * server count and two controls. Binding stores the child under R.id.tag_item on the row and on
 * both controls. onClick reads that tag and sends a tap on the random-connection area to the
 * owning fragment's startMatchServer, or a tap on the next-level arrow to its openCategory.
 */
package servers.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.android.fvclient.R;
import com.garralia.android.fvclient.fragment.main.ServersLevelTwoFragment;
import com.garralia.android.fvclient.model.FVModelCategory;

/**
 * Description: 连接服务器二级页面的列表适配器
 */
public class LevelTwoAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Parent whose mChildCategories supplies every row; the list is read directly on each call
     * rather than copied.
     */
    private final FVModelCategory category;
    private ServersLevelTwoFragment fragment;

    public LevelTwoAdapter(ServersLevelTwoFragment fragment, FVModelCategory category) {
        this.fragment = fragment;
        this.category = category;
    }

    /**
     * Positions map one-to-one onto mChildCategories, so an out-of-range position throws from the
     * list.
     */
    @Override
    public FVModelCategory getItem(int position) {
        return category.mChildCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return category.mChildCategories.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.view_servers_level_two_item, null);
        }
        FVModelCategory category = getItem(position);
        // A null element in the child list leaves the row as it was inflated or as it was last
        // bound.
        if (category == null) {
            return convertView;
        }
        convertView.setTag(R.id.tag_item, category);
        convertView.setOnClickListener(this);
        // Child views are found once per inflated row, cached under R.id.tag_holder and reused
        // when the row is recycled.
        ChildHolder holder = ChildHolder.obtain(convertView);
        holder.randomConnection.setTag(R.id.tag_item, category);
        holder.randomConnection.setOnClickListener(this);
        holder.categoryTitle.setText(category.mName);
        holder.serverCount.setText("(" + category.mSize + ")");
        holder.nextLevel.setTag(R.id.tag_item, category);
        holder.nextLevel.setOnClickListener(this);
        // The divider is hidden only on the last row.
        holder.divider.setVisibility(position < getCount() - 1 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private static class ChildHolder {
        View randomConnection;
        TextView categoryTitle;
        TextView serverCount;
        ImageView nextLevel;
        View divider;

        private static ChildHolder obtain(View itemView) {
            ChildHolder holder = (ChildHolder) itemView.getTag(R.id.tag_holder);
            if (holder == null) {
                holder = new ChildHolder();
                holder.randomConnection = itemView.findViewById(R.id.layoutRandomConnection);
                holder.categoryTitle = (TextView) itemView.findViewById(R.id.textCategoryTitle);
                holder.serverCount = (TextView) itemView.findViewById(R.id.textServerNumber);
                holder.nextLevel = (ImageView) itemView.findViewById(R.id.imageNextLevel);
                holder.divider = itemView.findViewById(R.id.bottomDivider);
                itemView.setTag(R.id.tag_holder, holder);
            }
            return holder;
        }
    }

    /**
     * A view whose tag is not a category, or whose id matches neither control, is ignored.
     */
    @Override
    public void onClick(View v) {
        Object object = v.getTag(R.id.tag_item);
        if (object instanceof FVModelCategory) {
            FVModelCategory category = (FVModelCategory) object;
            switch (v.getId()) {
                case R.id.layoutRandomConnection:
                    fragment.startMatchServer(category);
                    break;
                case R.id.imageNextLevel:
                    fragment.openCategory(category);
                    break;
            }
        }
    }
}
