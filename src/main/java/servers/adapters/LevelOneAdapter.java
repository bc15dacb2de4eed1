/*
 * Flattens a list of top-level categories into one scrolling list. Each category adds a title row
 * holding its name, then one row per child category, and getCount, getItem and getItemViewType all
 * walk that same layout. For example, category A with two children and category B with one child
 * give five rows: A's title, A's two children, B's title and B's child. Title rows are tagged with
 * the name string under R.id.tag_item and child rows with the category, and the scroll listener
 * set up by attachStickyHeader reads those tags to update a floating header. Taps on a child row's
 * random-connection area or next-level arrow are passed to the owning fragment.
 */
package servers.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.R;
import com.garralia.android.fvclient.fragment.main.BaseServersFragment;
import com.garralia.android.fvclient.model.FVModelCategory;

import java.util.List;

import app.util.CommonUtils;
import app.util.StringUtils;

/**
 * Description: 连接服务器一级页面的列表适配器
 */
public class LevelOneAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Top-level categories; each one's mChildCategories decides how many rows follow its title
     * row.
     */
    private final List<FVModelCategory> categories;

    private BaseServersFragment fragment;
    private ListView listView;
    /**
     * Floating title view set by attachStickyHeader; it stays null until that method is called,
     * and only the scroll listener uses it.
     */
    private TextView stickyHeader;
    /**
     * Pixel height from R.dimen.px58, used as the sticky header's height when working out how far
     * a following title row pushes it.
     */
    private int headerHeight;

    public LevelOneAdapter(BaseServersFragment fragment, List<FVModelCategory> categories, ListView listView) {
        this.fragment = fragment;
        this.categories = categories;
        this.listView = listView;
        // Created here so getView can compare each position against it without a null check.
        positionTracker = new PositionView();
    }

    /**
     * Both clickable children of a category row carry the category under R.id.tag_item, so the tag
     * alone identifies the target; a view whose tag is not a category, or whose id matches neither
     * case, is ignored.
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

    /**
     * Replaces any scroll listener already set on the list; from then on the header shows the
     * title of the section that the first visible row belongs to.
     */
    public void attachStickyHeader(TextView stickyHeader) {
        this.stickyHeader = stickyHeader;
        this.headerHeight = fragment.getResources().getDimensionPixelSize(R.dimen.px58);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no laid-out children there is nothing to measure, so the header is left as
                // it is.
                View firstView = view.getChildAt(0);
                if (firstView == null) {
                    return;
                }
                // The header is hidden while the first visible item is position 0, and also when
                // the adapter has no rows.
                if (firstVisibleItem < 1 || getCount() == 0) {
                    LevelOneAdapter.this.stickyHeader.setVisibility(View.INVISIBLE);
                    return;
                }
                LevelOneAdapter.this.stickyHeader.setVisibility(View.VISIBLE);
                String title = null;
                // Finds the section of firstVisibleItem minus one by skipping whole sections; e.g.
                // with A of size 3 and B of size 2, firstVisibleItem 4 gives 3, which skips A (3
                // >= 3, so from becomes 3) and lands in B (0 < 2), so the title is B.
                for (int i = 0, from = 0; i < categories.size(); i++) {
                    FVModelCategory category = categories.get(i);
                    int size = 1 + category.mChildCategories.size();
                    if (firstVisibleItem - 1 - from >= size) {
                        from += size;
                        continue;
                    }
                    title = category.mName;
                    break;
                }
                if (StringUtils.isNotEmpty(title)) {
                    LevelOneAdapter.this.stickyHeader.setText(title);
                }
                // Title rows are the only rows tagged with a CharSequence, which is how a visible
                // child is recognised as a section title.
                boolean firstIsTitle = (firstView.getTag(R.id.tag_item) instanceof CharSequence);
                View nextView = view.getChildAt(1);
                // When the next section's title row rises to the header's height, the header moves
                // up by the overlap so the new title seems to push it out; e.g. a next top of 20
                // px with a 58 px header gives a translation of -38.
                if (nextView != null && nextView.getTag(R.id.tag_item) instanceof CharSequence) {
                    if (nextView.getTop() <= headerHeight) {
                        LevelOneAdapter.this.stickyHeader.setTranslationY(nextView.getTop() - headerHeight);
                    }
                } else if (firstIsTitle && nextView != null && nextView.getTop() > headerHeight) {
                    LevelOneAdapter.this.stickyHeader.setTranslationY(nextView.getTop() - headerHeight);
                } else {
                    LevelOneAdapter.this.stickyHeader.setTranslationY(0);
                }
            }
        });
    }

    /**
     * Each category adds its title row plus one row per child; a null list gives zero rows.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (categories != null) {
            for (FVModelCategory category : categories) {
                count += 1 + category.mChildCategories.size();
            }
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the category name (a String) for a title row, the child category for any other row,
     * and null past the end; e.g. position 4 in the A/B layout is relate 1 within B, so B's first
     * child.
     */
    @Override
    public Object getItem(int position) {
        for (int i = 0, from = 0; i < categories.size(); i++) {
            FVModelCategory category = categories.get(i);
            int size = 1 + category.mChildCategories.size();
            int relate = position - from;
            if (relate < size) {
                return relate == 0 ? category.mName : category.mChildCategories.get(relate - 1);
            }
            from += size;
        }
        return null;
    }

    /**
     * Two view types keep title rows and category rows in separate recycling pools, so getView
     * only receives a convertView inflated from the matching layout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Returns 0 only when the position is the first row of a section; every other position,
     * including positions past the end, is type 1.
     */
    @Override
    public int getItemViewType(int position) {
        for (int i = 0, from = 0; i < categories.size(); i++) {
            FVModelCategory category = categories.get(i);
            int size = 1 + category.mChildCategories.size();
            int relate = position - from;
            if (relate == 0) {
                return 0;
            }
            from += size;
        }
        return 1;
    }

    /**
     * Title rows are disabled so they cannot be selected or clicked as list items.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != 0;
    }

    /**
     * 标题行不可点击，因此并非所有条目都可用
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                if (convertView == null) {
                    convertView = View.inflate(parent.getContext(), R.layout.view_servers_level_one_title, null);
                }
                Object object = getItem(position);
                if (object instanceof CharSequence) {
                    convertView.setTag(R.id.tag_item, object);
                    TitleHolder holder = TitleHolder.obtain(convertView);
                    holder.title.setText((CharSequence) object);
                }
                break;
            case 1:
                if (convertView == null) {
                    convertView = View.inflate(parent.getContext(), R.layout.view_servers_level_one_item, null);
                }
                object = getItem(position);
                if (object instanceof FVModelCategory) {
                    FVModelCategory category = (FVModelCategory) object;
                    convertView.setTag(R.id.tag_item, category);
                    // The row, the random-connection area and the next-level arrow all get this
                    // adapter as their listener and the category as their tag, so onClick can
                    // handle whichever one was tapped.
                    convertView.setOnClickListener(this);
                    CategoryHolder holder = CategoryHolder.obtain(convertView);
                    holder.randomConnection.setTag(R.id.tag_item, category);
                    holder.randomConnection.setOnClickListener(this);
                    // The channel check chooses between a flag image and a province character
                    // taken from the category code; the other view is hidden explicitly because a
                    // recycled row may have shown it.
                    if (FVApp.isFlyChannel()) {
                        holder.province.setVisibility(View.GONE);
                        holder.flag.setImageResource(CommonUtils.getFlagResId(parent.getContext(), category.mCode));
                        holder.flag.setVisibility(View.VISIBLE);
                    } else {
                        holder.flag.setVisibility(View.GONE);
                        holder.province.setText(CommonUtils.getProvinceCharacter(category.mCode));
                        holder.province.setVisibility(View.VISIBLE);
                    }
                    holder.categoryTitle.setText(category.mName);
                    holder.serverCount.setText("(" + category.mSize + ")");
                    holder.nextLevel.setTag(R.id.tag_item, category);
                    holder.nextLevel.setOnClickListener(this);
                    // The bottom divider is hidden on the last row and on any row followed by a
                    // title, so no line sits directly above a section header or at the end of the
                    // list.
                    holder.divider.setVisibility(position < getCount() - 1 && getItemViewType(position + 1) != 0 ? View.VISIBLE : View.INVISIBLE);
                }
                break;
        }
        // Records the view now bound to the tracked position; it is overwritten each time that
        // position is bound again.
        if (position == positionTracker.position) {
            positionTracker.view = convertView;
        }
        return convertView;
    }

    /**
     * Public and mutable, so callers may change the tracked position and read the view last bound
     * to it.
     */
    public PositionView positionTracker;

    public class PositionView {
        public View view;
        public int position = 1;
    }

    private static class TitleHolder {
        TextView title;

        /**
         * Caches the child view lookup on the row under R.id.tag_holder, so findViewById runs only
         * the first time a row view is bound.
         */
        private static TitleHolder obtain(View itemView) {
            TitleHolder holder = (TitleHolder) itemView.getTag(R.id.tag_holder);
            if (holder == null) {
                holder = new TitleHolder();
                holder.title = (TextView) itemView.findViewById(R.id.textTitle);
                itemView.setTag(R.id.tag_holder, holder);
            }
            return holder;
        }
    }

    private static class CategoryHolder {
        View randomConnection;
        ImageView flag;
        TextView province;
        TextView categoryTitle;
        TextView serverCount;
        ImageView nextLevel;
        View divider;

        /**
         * Same caching as TitleHolder.obtain: all seven child views are looked up once per
         * inflated row and reused whenever the row is recycled.
         */
        private static CategoryHolder obtain(View itemView) {
            CategoryHolder holder = (CategoryHolder) itemView.getTag(R.id.tag_holder);
            if (holder == null) {
                holder = new CategoryHolder();
                holder.randomConnection = itemView.findViewById(R.id.layoutRandomConnection);
                holder.flag = (ImageView) itemView.findViewById(R.id.imageFlag);
                holder.province = (TextView) itemView.findViewById(R.id.textProvince);
                holder.categoryTitle = (TextView) itemView.findViewById(R.id.textCategoryTitle);
                holder.serverCount = (TextView) itemView.findViewById(R.id.textServerNumber);
                holder.nextLevel = (ImageView) itemView.findViewById(R.id.imageNextLevel);
                holder.divider = itemView.findViewById(R.id.bottomDivider);
                itemView.setTag(R.id.tag_holder, holder);
            }
            return holder;
        }
    }
}
