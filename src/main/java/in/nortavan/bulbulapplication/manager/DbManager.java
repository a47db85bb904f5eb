/*
 * Holds one shared set of entity DAOs, built on the first getInstance call, and offers add, select
 * and delete helpers for each stored bean type. Each add method first updates the rows that match
 * a key column through a Criteria, and inserts only when no row was updated. Every method catches
 * its own exceptions, prints the stack trace and returns 0, null or an empty list. Callers must
 * therefore check the results rather than catch errors.
 */
package in.nortavan.bulbulapplication.manager;

import android.content.Context;

import in.nortavan.bulbulapplication.bean.Categories;
import in.nortavan.bulbulapplication.bean.Category;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.bean.FileMeta;
import in.nortavan.bulbulapplication.bean.Notifications;
import in.nortavan.bulbulapplication.bean.PackageCategory;
import in.nortavan.commons.db.EntityDaoImpl;
import in.nortavan.commons.db.criteria.Criteria;
import in.nortavan.commons.db.criteria.CriteriaFactory;
import in.nortavan.commons.db.criteria.Restrictions;

import java.util.ArrayList;
import java.util.List;

public class DbManager {
    /**
     * There is one DAO per stored bean type. They are static, so every caller shares them and they
     * are built only once.
     */
    private static EntityDaoImpl favouriteDaoImpl,categoryDaoImpl,fileMetaDaoImpl,learningTermsDaoImpl,notifcationsMetaDaoImpl,packageCategoryDaoImpl;
    private static DbManager dbManager;
    static Context context ;

    private DbManager() {
    }

    /**
     * Each call replaces the static context, but the DAOs are built only on the first call, with
     * the application context of the context passed then.
     */
    public static DbManager getInstance(Context context) {
        // Storing the application context, rather than the caller's context, keeps the static
        // field and the DAOs from holding on to an activity.
        context = context.getApplicationContext();
        DbManager.context = context;
        // Only the first call builds the DAOs; later calls return the same instance and reuse
        // them.
        if (dbManager == null) {
            dbManager = new DbManager();
            categoryDaoImpl= new EntityDaoImpl(context, Category.class);
            favouriteDaoImpl = new EntityDaoImpl(context, Favourite.class);
            fileMetaDaoImpl = new EntityDaoImpl(context,FileMeta.class);
            notifcationsMetaDaoImpl = new EntityDaoImpl(context,Notifications.class);
            learningTermsDaoImpl = new EntityDaoImpl(context, Categories.class);
            packageCategoryDaoImpl = new EntityDaoImpl(context, PackageCategory.class);
        }
        return dbManager;
    }

    /**
     * Adds each item in turn and discards the per-item result; a failing item does not stop the
     * rest, because addFavourite catches its own exceptions.
     */
    public void addFavourites(List<Favourite> favourites) {
        for (Favourite favourite : favourites) {
            addFavourite(favourite);
        }
    }

    /**
     * Upsert keyed on id: the result of modify is treated as the number of rows updated, and only
     * when it is 0 is the favourite inserted. The method returns add's value after an insert, and
     * 0 both after an update and after an exception. For example, an id of "7" that is already
     * stored gives modify 1, no insert, and a return of 0; a new id gives modify 0 and then
     * returns add's value.
     */
    public long addFavourite(Favourite favourite) {
        Criteria criteria;
        long ret = 0;
        try {
            criteria = CriteriaFactory.create(Favourite.class);
            criteria.add(Restrictions.eq("id", favourite.getId()));
            if (favouriteDaoImpl.modify(favourite, criteria) == 0)
                ret = favouriteDaoImpl.add(favourite);
        } catch (Exception exception) {
            ret = 0;
            exception.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns every stored favourite, or null if the select throws.
     */
    public List<Favourite> getFavourites() {
        List<Favourite> lists = null;
        try {
            lists = favouriteDaoImpl.selectAll();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return lists;
    }

    /**
     * Keeps only the rows whose type column equals VIDEO, and returns null on failure.
     */
    public List<Favourite> getAllFavouriteVideos() {
        List<Favourite> lists = null;
        try {
            Criteria criteria = CriteriaFactory.create(Favourite.class);
            criteria.add(Restrictions.eq("type", "VIDEO"));

            lists = favouriteDaoImpl.select(criteria);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return lists;
    }

    /**
     * Runs the given SQL text as is through the favourites DAO and maps the rows to Favourite. The
     * caller supplies the whole query, and any error yields null.
     */
    public List<Favourite>  getFavouritesRaw(String queryString) {
        List<Favourite> lists = null;
        try {
            lists =  favouriteDaoImpl.rawQuery(queryString);
        } catch (Exception exception) {
            exception.printStackTrace();
            lists = null;
        }
        return lists;
    }


    public List<Favourite>  getFavouritesToDownload() {
        List<Favourite> lists = null;
        try {


            // Selects rows marked offline whose id has no matching fileId in FileMeta, that is,
            // offline favourites with no file metadata stored yet.
            lists =  favouriteDaoImpl.rawQuery("SELECT * FROM Videos WHERE offline = 'true' AND id NOT IN " +
                    " (SELECT fileId FROM FileMeta)");

        } catch (Exception exception) {
            exception.printStackTrace();
            lists = null;
        }
        return lists;
    }

    /**
     * Matches the argument against the category_name column and returns null on failure.
     */
    public List<Favourite> getFavouritesByCategory(String categoryId) {
        List<Favourite> lists = null;
        try {
            Criteria criteria = CriteriaFactory.create(Favourite.class);
            criteria.add(Restrictions.eq("category_name", categoryId));

            lists = favouriteDaoImpl.select(criteria);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return lists;
    }

    /**
     * Removes every favourite and returns the DAO's count, or 0 if the delete throws.
     */
    public int deleteFavourites() {
        int count = 0;
        try {
            count = favouriteDaoImpl.deleteAll();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return count;
    }


    public void addCategorys(List<Category> categorys) {
        for (Category category : categorys) {
            addCategory(category);
        }
    }

    /**
     * The same upsert as addFavourite but keyed on name, so two categories with the same name end
     * up as one row, with the later one's values.
     */
    public long addCategory(Category category) {
        Criteria criteria;
        long ret = 0;
        try {
            criteria = CriteriaFactory.create(Category.class);
            criteria.add(Restrictions.eq("name", category.getName()));
            if (categoryDaoImpl.modify(category, criteria) == 0)
                ret = categoryDaoImpl.add(category);
        } catch (Exception exception) {
            ret = 0;
            exception.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns every stored category, or null if the select throws.
     */
    public List<Category> getCategorys() {
        List<Category> lists = null;
        try {
            lists = categoryDaoImpl.selectAll();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return lists;
    }

    /**
     * Returns the number of rows removed, or 0 on failure.
     */
    public int deleteCategorys() {
        int count = 0;
        try {
            count = categoryDaoImpl.deleteAll();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return count;
    }

    /**
     * Each entry is upserted by fileId through addFileMeta, and the per-item results are
     * discarded.
     */
    public void addFileMetas(List<FileMeta> fileMetas) {
        for (FileMeta category : fileMetas) {
            addFileMeta(category);
        }
    }

    /**
     * Upsert keyed on fileId, the column that getFavouritesToDownload and getFileMetaById look up.
     * It returns add's value after an insert and 0 otherwise.
     */
    public long addFileMeta(FileMeta fileMeta) {
        Criteria criteria;
        long ret = 0;
        try {
            criteria = CriteriaFactory.create(FileMeta.class);
            criteria.add(Restrictions.eq("fileId", fileMeta.getFileId()));
            if (fileMetaDaoImpl.modify(fileMeta, criteria) == 0)
                ret = fileMetaDaoImpl.add(fileMeta);
        } catch (Exception exception) {
            ret = 0;
            exception.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns every stored file metadata row, or null if the select throws.
     */
    public List<FileMeta> getFileMetas() {
        List<FileMeta> lists = null;
        try {
            lists = fileMetaDaoImpl.selectAll();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return lists;
    }
    /**
     * Unlike the favourite, category and file metadata getters, a failure here returns an empty
     * list rather than null.
     */
    public List<Notifications> getFbNotifications() {
        List<Notifications> lists = null;
        try {
            lists = notifcationsMetaDaoImpl.selectAll();
        } catch (Exception exception) {
            exception.printStackTrace();
            return new ArrayList<Notifications>();
        }

        return lists;
    }



    /**
     * Returns the number of metadata rows removed, or 0 on failure.
     */
    public int deleteFileMetas() {
        int count = 0;
        try {
            count = fileMetaDaoImpl.deleteAll();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return count;
    }

    /**
     * Returns the first row whose fileId equals the argument, or null when nothing matches or the
     * query throws. Rows written through addFileMeta are kept one per fileId, because it updates
     * before it inserts.
     */
    public FileMeta getFileMetaById(String id) {

        List<FileMeta> categories;
        try {
            Criteria criteria = CriteriaFactory.create(FileMeta.class);
            criteria.add(Restrictions.eq("fileId", id));

            categories = fileMetaDaoImpl.select(criteria);


            if (categories != null && !categories.isEmpty()) {
                return categories.get(0);                    // Should return single entry

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Filters favourites on category_name and on offline equal to true, and returns null on
     * failure.
     */
    public List<Favourite>  getFavouriteOffLineVideosByCategory(String categoryId) {
        List<Favourite> lists = null;
        try {
            Criteria criteria = CriteriaFactory.create(Favourite.class);
            criteria.add(Restrictions.eq("category_name", categoryId));
            criteria.add(Restrictions.eq("offline", true));

            lists = favouriteDaoImpl.select(criteria);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return lists;

    }

    /**
     * Upsert keyed on _id, with the same return rule as addFavourite.
     */
    public long addNotifications(Notifications fileMeta) {
        Criteria criteria;
        long ret = 0;
        try {
            criteria = CriteriaFactory.create(Notifications.class);
            criteria.add(Restrictions.eq("_id", fileMeta.get_id()));
            if (notifcationsMetaDaoImpl.modify(fileMeta, criteria) == 0)
                ret = notifcationsMetaDaoImpl.add(fileMeta);
        } catch (Exception exception) {
            ret = 0;
            exception.printStackTrace();
        }
        return ret;
    }
    /**
     * Returns an empty list rather than null when the select throws.
     */
    public List<Categories> getLearningTermsCategories() {
        List<Categories> lists = null;
        try {
            lists = learningTermsDaoImpl.selectAll();
        } catch (Exception exception) {
            exception.printStackTrace();
            return new ArrayList<Categories>();
        }

        return lists;
    }

    /**
     * Upsert keyed on id into the Categories DAO; it returns add's value after an insert and 0
     * after an update or an error.
     */
    public long addLearning(Categories categories) {
        Criteria criteria;
        long ret = 0;
        try {
            criteria = CriteriaFactory.create(Categories.class);
            criteria.add(Restrictions.eq("id", categories.getId()));
            if (learningTermsDaoImpl.modify(categories, criteria) == 0)
                ret = learningTermsDaoImpl.add(categories);
        } catch (Exception exception) {
            ret = 0;
            exception.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns an empty list rather than null on failure, as the notifications getter does.
     */
    public List<PackageCategory> getPackageCategory() {
        List<PackageCategory> lists = null;
        try {
            lists = packageCategoryDaoImpl.selectAll();
        } catch (Exception exception) {
            exception.printStackTrace();
            return new ArrayList<PackageCategory>();
        }

        return lists;
    }

    /**
     * Upsert keyed on id, so a package with the same id replaces the stored values instead of
     * adding a row.
     */
    public long addPackageCategory(PackageCategory packageCategory) {
        Criteria criteria;
        long ret = 0;
        try {
            criteria = CriteriaFactory.create(PackageCategory.class);
            criteria.add(Restrictions.eq("id", packageCategory.getId()));
            if (packageCategoryDaoImpl.modify(packageCategory, criteria) == 0)
                ret = packageCategoryDaoImpl.add(packageCategory);
        } catch (Exception exception) {
            ret = 0;
            exception.printStackTrace();
        }
        return ret;
    }

    /**
     * Removes all notification rows and returns the count, or 0 on failure.
     */
    public int deleteNotifications() {
        int count = 0;
        try {
            count = notifcationsMetaDaoImpl.deleteAll();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return count;
    }
    /**
     * Removes all Categories rows and returns the count, or 0 on failure.
     */
    public int deleteLearningCategories() {
        int count = 0;
        try {
            count = learningTermsDaoImpl.deleteAll();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return count;
    }
}
