/*
 * Supplies pages to a ViewPager from image files in the nfc_download folder on external storage,
 * skipping splash_1.jpg, splash_2.jpg and any file for which ImgUtils.isComplete returns false.
 * Both constructors scan the folder once, so the page set is fixed for the adapter's lifetime. If
 * nothing usable is found, three placeholder pages with coloured backgrounds are shown instead.
 * The constructor that takes a view also records that view's size after its first layout.
 */
package quataro.ty.com.nfcapp_yichang.model;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.io.File;
import java.io.FileFilter;

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.utils.ImgUtils;
import quataro.ty.com.nfcapp_yichang.utils.Logger;

/*引导页适配器*/
public class AutoScrollViewPagerAdapter extends PagerAdapter {
    /**
     * Default size, overwritten by the watched view's real size after its first layout pass; the
     * no-argument constructor leaves both at 150.
     */
    private int width = 150;
    private int height = 150;
    /**
     * Stays null if the folder does not exist or cannot be listed, since File.listFiles returns
     * null in that case; getCount and instantiateItem both test for this.
     */
    private File[] fileList = null;

    /**
     * Stores the result in fileList as well as returning it, and the constructors rely on that
     * field rather than on the return value.
     */
    private File[] GetRes() {
        String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/nfc_download";
        FileFilter filter = new FileFilter() {
            public boolean accept(File file) {
                // Lower-casing first means SPLASH_1.JPG is excluded just like splash_1.jpg.
                String name = file.getName().toLowerCase();
                Logger.LOGD(getClass().getName(), "======> bb = " + !(name.equals("splash_1.jpg")) + "__" + name.equals("splash_1.jpg"));
                if (!(name.equals("splash_1.jpg")) && !(name.equals("splash_2.jpg")) && ImgUtils.isComplete(file.getAbsolutePath())) {
                    return true;
                }
                return false;
            }
        };
        File f = new File(filepath);
        Logger.LOGD(getClass().getName(), "====> file dir = " + f.exists() + "_" + filepath);
        fileList = f.listFiles(filter);
        Logger.LOGD(getClass().getName(), "filelist = " + fileList + "_" + (fileList == null ? 0 : fileList.length) + "_" + String.valueOf(fileList));
        return fileList;
    }

    public AutoScrollViewPagerAdapter(final View v) {
        super();
        GetRes();
        /*
         * 视图尚未绘制完成时getWidth、getHeight得到的值为0，通过添加observer来获取宽度跟高度
         * */

        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                              // Removes itself after the first call, so the size
                                                              // is taken only once, from the first completed
                                                              // layout.
                                                              public void onGlobalLayout() {
                                                                  Logger.LOGD(getClass().getName(), "height = " + v.getHeight() + " width = " + v.getWidth());
                                                                  height = v.getHeight();
                                                                  width = v.getWidth();
                                                                  //removeGlobalOnLayoutListener已被设为废弃
                                                                  v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                                              }
                                                          }
        );
    }

    public AutoScrollViewPagerAdapter() {
        super();
        GetRes();
    }

    public int getCount() {
        // A null or empty list yields 3, one per placeholder colour, while five usable files yield
        // 5; this keeps positions in range for instantiateItem.
        return fileList == null ? 3 : (fileList.length == 0 ? 3 : fileList.length);
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Logger.LOGD(getClass().getName(), "====> position = " + position);
        ImageView img = new ImageView(container.getContext());
        // Position indexes fileList directly, which is safe because getCount returned exactly its
        // length.
        if (fileList != null && fileList.length != 0) {
            Drawable d = Drawable.createFromPath(fileList[position].getPath());
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);//设置图片填充方式
            img.setImageDrawable(d);
            container.addView(img);
        } else {
            // Placeholder colours run blue, green, purple for positions 0 to 2, with blue as the
            // fallback for any other position.
            if (position == 0) {
                img.setBackgroundResource(R.drawable.bg_deep_blue);
            } else if (1 == position) {
                img.setBackgroundResource(R.drawable.bg_deep_green);
            } else if (2 == position) {
                img.setBackgroundResource(R.drawable.bg_deep_purple);
            } else {
                img.setBackgroundResource(R.drawable.bg_deep_blue);
            }
            container.addView(img);
        }

        // The ImageView itself serves as the page key, which is why isViewFromObject can compare
        // by identity.
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Logger.LOGD(getClass().getName(), "====> destory position = " + position);
        container.removeView((View) object);
    }

}
