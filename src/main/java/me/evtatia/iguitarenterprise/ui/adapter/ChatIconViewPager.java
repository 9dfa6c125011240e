/*
 * Splits the UIHelper.icons emoji list into pages of GridViews shown in a ViewPager. Each page
 * adds one extra cell at the end, drawn with the delete_expression image. Tapping an emoji inserts
 * its spannable at the EditText cursor. Tapping the extra cell dispatches a synthetic key event to
 * that EditText. Grids are created once in the constructor and reused as pages come and go.
 */
package me.evtatia.iguitarenterprise.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.util.UIHelper;

/***
 * 聊天表情
 */
public class ChatIconViewPager extends PagerAdapter {
    private List<GridView> grids = null;
    private int pages = 0;
    private Context context;
    private static final int PAGE_COUNT = 29;
    int perPageCount;

    public ChatIconViewPager(Context _context, final EditText editText) {
        this.context = _context;
        // The per-page count comes from resources. A value of 0 falls back to 29 so the division
        // below cannot fail.
        perPageCount = context.getResources().getInteger(R.integer.emoji_count_per_page);
        if (perPageCount == 0) {
            perPageCount = PAGE_COUNT;
        }
        // Ceiling division: with 60 icons and 29 per page, 60/29 is 2 with remainder 2, so there
        // are 3 pages.
        pages = UIHelper.icons.length / perPageCount;
        if (UIHelper.icons.length % perPageCount != 0) {
            pages++;
        }
        grids = new ArrayList<GridView>(pages);

        for (int i = 0; i < pages; i++) {
            GridView view = (GridView) LayoutInflater.from(context).inflate(R.layout.biaoqing_grid, null);
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        // The final cell (count - 1) is the extra one, not an emoji.
                        if (i >= adapterView.getCount() - 1) {
                            KeyEvent tmp_event = new KeyEvent(0L, 0L, 0, 67, 0, 0, 0, 0, 6);
                            editText.dispatchKeyEvent(tmp_event);
                        } else {
                            // The item id is the global icon index, page * perPageCount + i, not
                            // the position within the page.
                            int pos = (int) adapterView.getItemIdAtPosition(i);
                            int index = editText.getSelectionStart();
                            // With no selection, the emoji is appended at the end of the text.
                            if (index < 0) {
                                index = editText.getText().toString().length();
                            }
                            editText.getText().insert(index, UIHelper.buildExpressionSpannableString(pos, context));
                        }
                }
            });
            grids.add(view);
        }
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView view = grids.get(position);
        // The adapter is attached only on first display, so a page that is destroyed and shown
        // again keeps its adapter.
        if (view.getAdapter() == null)
            view.setAdapter(new IconGridAdapter(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This only detaches the cached grid so it can be added again later.
        container.removeView(grids.get(position));
    }

    @Override
    public int getCount() {
        return grids.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    /**
     * IconGridView 里面的adapter
     */
    private class IconGridAdapter extends BaseAdapter {
        private int page = 0;

        public IconGridAdapter(int page) {
            this.page = page;
        }

        @Override
        public int getCount() {
            // Full pages have perPageCount + 1 cells. The last page has its remainder + 1: with 60
            // icons, page 2 holds 60 - 58 + 1 = 3 cells, two emoji and the extra cell.
            if (page < pages - 1) {
                return perPageCount + 1;
            } else {
                // 最后一页
                return UIHelper.icons.length - page * perPageCount + 1;
            }
        }

        @Override
        public Integer getItem(int i) {
            Integer result = null;
            // The extra last cell maps to the delete_expression drawable. Every other cell maps
            // into the global icon array.
            if (i >= getCount() - 1) {
                result = R.drawable.delete_expression;
            } else {
                int index = page * perPageCount + i;
                result = UIHelper.icons[index];
            }
            return result;
        }

        @Override
        public long getItemId(int i) {
            return page * perPageCount + i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            try {
                ImageView img;
                // A recycled cell view is reused, and only its image resource is swapped.
                if (convertView == null) {
                    View view = LayoutInflater.from(context).inflate(R.layout.chat_icon_grid_item, null);
                    img = view.findViewById(R.id.image);
                    convertView = view;
                } else {
                    img = convertView.findViewById(R.id.image);
                }
                Integer rid = getItem(i);
                img.setImageResource(rid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

}
