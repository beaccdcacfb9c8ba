/*
 * Turns the filter name tables into list entries and forwards photo preset lookups. getAllFilters
 * pairs FilterUtils names with 1-based ids and icon paths. getAllVideoFilter builds 0-based
 * FilterModel entries from the VideoFilterUtils arrays. getFilterById hands a photo id straight to
 * FilterUtils.
 */
package callara.client.android.petstar.ui.media.photo.filter;

import android.content.Context;

import callara.client.android.library.entity.Filter;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.util.VideoFilterUtils;
import callara.client.android.petstar.ui.media.video.preview.model.FilterModel;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.filter.GPUImageFilter;

public class FilterManager {
    /**
     * Entry i gets id i+1, so the first name becomes id 1 with icon "photo/filter_1.png"; that
     * 1-based id is the value getFilterById expects.
     */
    public static List<Filter> getAllFilters(){
        String[] filterNames = FilterUtils.FILTER_ARRAY;
        List<Filter> filters = new ArrayList<>();
        for(int i=0; i<filterNames.length; i++){
            String filterName = filterNames[i];
            int filterId = i+1;

            Filter filter = new Filter();
            filter.filterId = filterId;
            filter.name = filterName;
            filter.icon = "photo/filter_" + filterId + ".png";

            filters.add(filter);
        }
        return filters;
    }

    /**
     * Ids start at 0 here, and the icon path uses the US name, as in "video/" + FILTER_ARRAY_US[0]
     * + ".png". The loop is bounded by FILTER_ARRAY but reads the US and TW arrays at the same
     * index, so those arrays need at least as many entries or an ArrayIndexOutOfBoundsException is
     * thrown.
     */
    public static List<FilterModel> getAllVideoFilter(){
        String[] filterNames = VideoFilterUtils.FILTER_ARRAY;
        List<FilterModel> filters = new ArrayList<>();
        for(int i=0; i<filterNames.length; i++){
            FilterModel filterModel = new FilterModel();
            filterModel.id = i;
            filterModel.icon = "video/" + VideoFilterUtils.FILTER_ARRAY_US[i] + ".png";
            filterModel.name = VideoFilterUtils.FILTER_ARRAY[i];
            filterModel.nameUS = VideoFilterUtils.FILTER_ARRAY_US[i];
            filterModel.nameTW = VideoFilterUtils.FILTER_ARRAY_TW[i];

            filters.add(filterModel);
        }
        return filters;
    }
    public static GPUImageFilter getFilterById(Context context, int id){
        return FilterUtils.getFilterById(context, id);
    }
}
