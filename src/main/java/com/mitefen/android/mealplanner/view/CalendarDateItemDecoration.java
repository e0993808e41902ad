/*
 * Draws a calendar layout over a sectioned meal-plan RecyclerView. Each section view stands for
 * one MealPlanDay: the decoration paints that day's number and short weekday name in a left
 * gutter, a month banner above sections dated the 1st, and a week banner above sections dated a
 * Monday. getItemOffsets reserves top space for those banners and indents ordinary rows, and
 * onDraw then paints into that space, month banner above week banner. Banner views are inflated
 * outside the RecyclerView, bound, measured and kept in two LongSparseArray caches that both
 * methods reach through getHolder.
 */
package com.mitefen.android.mealplanner.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.R;
import com.mitefen.android.mealplanner.model.MealPlanDay;
import com.mitefen.android.util.list.SectionedRecyclerViewAdapter;
import com.mitefen.android.util.ui.Utils;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

class CalendarDateItemDecoration extends RecyclerView.ItemDecoration {
    public static final DateTimeFormatter BEGINNING_WEEK_DATE_FORMATTER = DateTimeFormat.forPattern("MMM dd");
    public static final DateTimeFormatter LAST_WEEK_DATE_FORMATTER = DateTimeFormat.forPattern("MMM dd");
    public static final DateTimeFormatter DATE_DAY_OF_MONTH_FORMATTER = DateTimeFormat.forPattern("EEE");
    public static final DateTimeFormatter MONTH_FORMATTER = DateTimeFormat.forPattern("MMMM");
    /**
     * In Joda patterns YYYY is year of era, which prints the plain year for common-era dates;
     * getHolder compares this exact text to decide whether a cached month banner needs new text.
     */
    public static final DateTimeFormatter MONTH_YEAR_FORMATTER = DateTimeFormat.forPattern("MMMM YYYY");

    /**
     * These view types are passed only to this class's own onCreateViewHolder and are unrelated to
     * the adapter's view types.
     */
    private static final int HEADER_VIEW_TYPE = 1;
    private static final int SUBHEADER_VIEW_TYPE = 2;

    public final SectionedRecyclerViewAdapter adapter;
    /**
     * Keyed by getHeaderId, which is the month number 1 to 12, so it holds at most twelve holders
     * and the same month of different years shares one.
     */
    public final LongSparseArray<RecyclerView.ViewHolder> mHeaderCache;
    /**
     * Keyed by getSubHeaderId, so it gains one entry for each distinct week that is measured or
     * drawn; nothing in this class removes entries.
     */
    public final LongSparseArray<RecyclerView.ViewHolder> mSubHeaderCache;

    /**
     * Negative (-44 dp): getItemOffsets subtracts half of it to lengthen a section's last row, and
     * onDraw subtracts it to push text baselines below the section view's top.
     */
    public final int itemVerticalOffset;
    public final int sectionItemHorizontalOffset;
    public final int dateHeaderOffset;
    public final int dayOffset;

    public final TextPaint dateTextPaint;
    public final TextPaint dayTextPaint;

    public CalendarDateItemDecoration(SectionedRecyclerViewAdapter adapter) {
        this.adapter = adapter;
        itemVerticalOffset = Utils.convertDpToPixel(adapter.getContext(), -44f);
        sectionItemHorizontalOffset = Utils.convertDpToPixel(adapter.getContext(), 56f);
        dateHeaderOffset = Utils.convertDpToPixel(adapter.getContext(), 14f);
        dayOffset = Utils.convertDpToPixel(adapter.getContext(), 26f);

        dateTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        dateTextPaint.setColor(ContextCompat.getColor(adapter.getContext(), R.color.big_oven_red_dark));
        dateTextPaint.setTextSize(adapter.getContext().getResources().getDimensionPixelSize(R.dimen.calendar_subheader_date));

        dayTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        dayTextPaint.setColor(ContextCompat.getColor(adapter.getContext(), R.color.big_oven_red_dark));
        dayTextPaint.setTextSize(adapter.getContext().getResources().getDimensionPixelSize(R.dimen.calendar_subheader_day));

        mSubHeaderCache = new LongSparseArray<>();
        mHeaderCache = new LongSparseArray<>();
    }

    /**
     * Inflating against the RecyclerView without attaching gives the banner the parent's layout
     * params, which measureView reads; any type other than the two constants throws.
     */
    public final RecyclerView.ViewHolder onCreateViewHolder(RecyclerView parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case HEADER_VIEW_TYPE:
                holder = new DateHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.meal_plan_item_header, parent, false));
                holder.setIsRecyclable(false);
                return holder;
            case SUBHEADER_VIEW_TYPE:
                holder = new DateSubHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.meal_plan_item_subheader, parent, false));
                holder.setIsRecyclable(false);
                return holder;
        }
        throw new RuntimeException("View type not recognized.");
    }

    /**
     * Returns the cached holder for headerId, or on a miss creates, binds, measures and caches
     * one, so callers can read its size and draw it at once. viewType, cache and key must match,
     * header with mHeaderCache and getHeaderId, or a holder of the wrong class comes back. Cached
     * sub headers are returned unchanged because their key already pins one week.
     */
    public final RecyclerView.ViewHolder getHolder(RecyclerView parent, int headerPosition, int viewType, final LongSparseArray<RecyclerView.ViewHolder> holderCache, final long headerId) {
        RecyclerView.ViewHolder holder = holderCache.get(headerId);
        if (holder != null) {
            // Cached month headers are keyed by month only, so refresh the text when the year differs
            if (holder instanceof DateHeaderViewHolder) {
                MealPlanDay day = (MealPlanDay) adapter.getSectionForPosition(headerPosition);
                String dateStr = MONTH_YEAR_FORMATTER.print(day.date);
                DateHeaderViewHolder headerViewHolder = (DateHeaderViewHolder) holder;
                // Matching text means the banner already shows this month and year; otherwise only
                // the text changes, as the image depends on the month alone and the key already
                // fixes the month.
                if (headerViewHolder.headerText.getText() != null && headerViewHolder.headerText.getText().toString().equals(dateStr)) {
                    return holder;
                } else {
                    headerViewHolder.headerText.setText(dateStr);
                }
            }
            return holder;
        } else {
            holder = onCreateViewHolder(parent, viewType);
            View header = holder.itemView;
            // Binding before measuring lets the measured height reflect the real text and image.
            onBindViewHolder(holder, headerPosition);
            measureView(parent, header);
            // Once cached, the holder is not measured again, so its size stays as measured against
            // the parent at this moment.
            holderCache.put(headerId, holder);
            return holder;
        }
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int headerPosition) {
        MealPlanDay day = (MealPlanDay) adapter.getSectionForPosition(headerPosition);
        if (holder instanceof DateSubHeaderViewHolder) {
            // Snaps back to the Monday of the same ISO week, e.g. a Sunday moves back six days, so
            // every day of a week yields the same range text.
            LocalDate firstDayOfWeek = day.date.withDayOfWeek(DateTimeConstants.MONDAY);
            String weekStr = adapter.getContext().getString(R.string.week_header, BEGINNING_WEEK_DATE_FORMATTER.print(firstDayOfWeek), LAST_WEEK_DATE_FORMATTER.print(firstDayOfWeek.plusWeeks(1)));
            DateSubHeaderViewHolder subHeaderViewHolder = (DateSubHeaderViewHolder) holder;
            subHeaderViewHolder.subHeaderText.setText(weekStr);
            subHeaderViewHolder.setIsRecyclable(false);
        } else if (holder instanceof DateHeaderViewHolder) {
            DateHeaderViewHolder headerViewHolder = (DateHeaderViewHolder) holder;
            headerViewHolder.headerText.setText(MONTH_YEAR_FORMATTER.print(day.date));
            headerViewHolder.backgroundImage.setImageDrawable(ContextCompat.getDrawable(adapter.getContext(), getMonthImageDrawable(day.date)));
            headerViewHolder.setIsRecyclable(false);
        }
    }

    /**
     * Chooses the banner background from the date's month.
     */
    public final int getMonthImageDrawable(LocalDate currentDate) {
        switch (currentDate.getMonthOfYear()) {
            case DateTimeConstants.JANUARY:
                return R.drawable.january_month_header;
            case DateTimeConstants.FEBRUARY:
                return R.drawable.february_month_header;
            case DateTimeConstants.MARCH:
                return R.drawable.march_month_header;
            case DateTimeConstants.APRIL:
                return R.drawable.april_month_header;
            case DateTimeConstants.MAY:
                return R.drawable.may_month_header;
            case DateTimeConstants.JUNE:
                return R.drawable.june_month_header;
            case DateTimeConstants.JULY:
                return R.drawable.july_month_header;
            case DateTimeConstants.AUGUST:
                return R.drawable.august_month_header;
            case DateTimeConstants.SEPTEMBER:
                return R.drawable.september_month_header;
            case DateTimeConstants.OCTOBER:
                return R.drawable.october_month_header;
            case DateTimeConstants.NOVEMBER:
                return R.drawable.november_month_header;
            case DateTimeConstants.DECEMBER:
                return R.drawable.december_month_header;
            default:
                return R.drawable.authentication_background;
        }
    }

    /**
     * withDayOfMonth(1) keeps the month, so the key is just 1 to 12; any March date gives 3
     * whatever its year.
     */
    public final long getHeaderId(int headerPosition) {
        MealPlanDay day = (MealPlanDay) adapter.getSectionForPosition(headerPosition);
        LocalDate firstDayOfMonth = day.date.withDayOfMonth(1);
        return firstDayOfMonth.getMonthOfYear();
    }

    /**
     * The key combines the weekyear and week-of-weekyear (1 to 53) of that week's Monday;
     * day-of-week 1 is Monday in Joda.
     */
    public final long getSubHeaderId(int headerPosition) {
        MealPlanDay day = (MealPlanDay) adapter.getSectionForPosition(headerPosition);
        LocalDate firstDayOfMonth = day.date.withDayOfWeek(1);
        // Weeks never exceed 53, so multiplying by 100 keeps keys from different weekyears apart,
        // e.g. weekyear 2000 week 7 gives 200007; a week spanning New Year stays under one key
        // because the weekyear is used.
        return firstDayOfMonth.getWeekyear() * 100L + firstDayOfMonth.getWeekOfWeekyear();
    }

    public final void measureView(RecyclerView parent, View header) {
        // Width is forced to the parent's width while height is left open, so WRAP_CONTENT banners
        // take whatever height their content needs.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        // getChildMeasureSpec subtracts the parent's padding, so a MATCH_PARENT banner spans the
        // parent's width minus its left and right padding.
        int childWidth = ViewGroup.getChildMeasureSpec(
                widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(),
                header.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(
                heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(),
                header.getLayoutParams().height);
        header.measure(childWidth, childHeight);
        // Laid out at the origin because onDraw places it by translating the canvas, not by the
        // view's position.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    public final boolean hasSubHeader(int position) {
        // True only for a section view whose date is a Monday.
        return adapter.isSectionHeaderPosition(position) && weeksChangeBetweenSections(position);
    }

    public final boolean hasHeader(int position) {
        // True only for a section view whose date is the 1st; when the 1st is a Monday, both
        // banners are shown.
        return adapter.isSectionHeaderPosition(position) && monthsChangeBetweenSections(position);
    }

    public final int getAnimatedTop(View child) {
        // Adding translationY makes banners and text follow the section view during item
        // animations.
        return child.getTop() + (int)child.getTranslationY();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Ordinary rows are indented 56 dp on the left to leave room for the date text onDraw
        // paints from 14 dp, and 14 dp on the right.
        if (!isSection(view, parent)) {
            outRect.left = sectionItemHorizontalOffset;
            outRect.right = dateHeaderOffset;
            if (isLastChildInSection(view, parent)) {
                // Because itemVerticalOffset is negative, subtracting half adds space: a converted
                // value of -88 px grows the bottom by 44 px; integer division truncates odd
                // values.
                outRect.bottom -= itemVerticalOffset / 2;
            }
            return;
        }

        // Section views get only top space, the sum of needed banner heights, which stays 0 for
        // days that are neither the 1st nor a Monday and for views without an adapter position.
        int position = parent.getChildAdapterPosition(view);
        int top = 0;
        if (position != RecyclerView.NO_POSITION) {
            if (hasHeader(position)) {
                // getHeight is valid even on first use, because getHolder lays out a newly created
                // banner before returning it.
                final View headerView = getHolder(parent, position, HEADER_VIEW_TYPE, mHeaderCache, getHeaderId(position)).itemView;
                top += headerView.getHeight();
            }
            if (hasSubHeader(position)) {
                final View subHeaderView = getHolder(parent, position, SUBHEADER_VIEW_TYPE, mSubHeaderCache, getSubHeaderId(position)).itemView;
                top += subHeaderView.getHeight();
            }
        }
        outRect.top = top;
    }

    public final boolean monthsChangeBetweenSections(int position) {
        final MealPlanDay meal = (MealPlanDay) adapter.getSectionForPosition(position);
        // Only this section's own date is checked, not the previous section's, so a month banner
        // appears only if the list contains the 1st of that month.
        return meal.date.getDayOfMonth() == 1;
    }

    public final boolean weeksChangeBetweenSections(int position) {
        final MealPlanDay meal = (MealPlanDay) adapter.getSectionForPosition(position);
        // Likewise a week banner appears only above a section dated Monday; a week whose Monday is
        // absent gets no banner.
        return meal.date.getDayOfWeek() == DateTimeConstants.MONDAY;
    }

    public final boolean isSection(View view, RecyclerView parent) {
        return parent.getChildViewHolder(view) instanceof SectionedRecyclerViewAdapter.SectionViewHolder;
    }

    public final boolean isLastChildInSection(View view, RecyclerView parent) {
        final int position = parent.getChildLayoutPosition(view);
        // True when the next layout position starts a section, meaning this row ends its section.
        return adapter.isSectionHeaderPosition(position + 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Only attached children are visited, so dates and banners are drawn just for visible
        // sections, beneath item content as onDraw paints before the children.
        final int childCount = parent.getChildCount();
        for (int layoutPos = 0; layoutPos < childCount; layoutPos++) {
            final View child = parent.getChildAt(layoutPos);
            final int adapterPos = parent.getChildAdapterPosition(child);
            if (!isSection(child, parent) || adapterPos == RecyclerView.NO_POSITION) continue;

            final MealPlanDay section = (MealPlanDay) adapter.getSectionForPosition(adapterPos);
            // A null section skips only this child; the remaining children are still drawn.
            if (section == null) continue;

            // Days with no items skip the date text but can still get banners below.
            if(section.getSize() > 0) {
                String date = String.valueOf(section.date.getDayOfMonth());
                final float dateX = child.getX() + dateHeaderOffset;
                // With itemVerticalOffset at -44 dp, the date baseline lands 44 dp below the
                // section's top and the day name at 44 - 26 = 18 dp, so the weekday sits above the
                // number.
                final float dateY = child.getTop() + child.getTranslationY() - itemVerticalOffset;
                c.drawText(date, dateX, dateY, dateTextPaint);

                // EEE gives the short weekday name in the default locale, shown upper-cased.
                String day = DATE_DAY_OF_MONTH_FORMATTER.print(section.date).toUpperCase();
                final float dayX = child.getX() + dateHeaderOffset;
                final float dayY = child.getTop() + child.getTranslationY() - dayOffset - itemVerticalOffset;
                c.drawText(day, dayX, dayY, dayTextPaint);
            }

            // Height already used by the sub header, so the month banner can stack above it.
            int topPushHeight = 0;

            if (hasSubHeader(adapterPos)) {
                final View subHeaderView = getHolder(parent, adapterPos, SUBHEADER_VIEW_TYPE, mSubHeaderCache, getSubHeaderId(adapterPos)).itemView;
                c.save();
                // Places the sub header's bottom edge on the section's animated top, filling the
                // space getItemOffsets reserved.
                final int top = getAnimatedTop(child) - subHeaderView.getMeasuredHeight();
                c.translate(0, top);
                subHeaderView.draw(c);
                c.restore();
                topPushHeight += subHeaderView.getMeasuredHeight();
            }

            // The month header is drawn above the week sub header, if there is one
            if (hasHeader(adapterPos)) {
                final View headerView = getHolder(parent, adapterPos, HEADER_VIEW_TYPE, mHeaderCache, getHeaderId(adapterPos)).itemView;
                c.save();
                final int top = getAnimatedTop(child) - headerView.getMeasuredHeight() - topPushHeight;
                c.translate(0, top);
                headerView.draw(c);
                c.restore();
            }
        }
    }

    /**
     * Month banner holder: a title text and a background image from meal_plan_item_header.
     */
    public class DateHeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView headerText;
        public final ImageView backgroundImage;

        public DateHeaderViewHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.horizontalRecyclerView);
            backgroundImage = itemView.findViewById(R.id.date_header_image);
        }
    }

    /**
     * Week banner holder with a single title text from meal_plan_item_subheader.
     */
    public class DateSubHeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView subHeaderText;

        public DateSubHeaderViewHolder(View itemView) {
            super(itemView);
            subHeaderText = itemView.findViewById(R.id.title);
        }
    }
}
