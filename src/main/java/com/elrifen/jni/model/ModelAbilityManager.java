/*
 * Keeps a local greenDAO copy of per-vendor model ability rows in step with a cloud config and
 * starts downloads for changed resources. InitTask reads the stored info version for
 * ApiHolder.vendor, fetches data from the config API, passes it to syncAbilities, then issues one
 * GET per returned resource URL with a ModelDownloadCallback. syncAbilities writes the info row
 * and inserts or updates each ability row, collecting resource URLs for new or newer entries. The
 * lookup methods filter ability rows by vendor plus either develop model or model.
 */
package com.elrifen.jni.model;

import android.os.SystemClock;
import android.text.TextUtils;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.home.core.net.okgo.request.GetRequest;
import com.elrifen.home.model.ModelAbilityBean;
import com.elrifen.home.model.ModelAbilityInfo;
import com.elrifen.jni.database.AlfredDb;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.library.model.ModelAbilityDB;
import com.elrifen.library.model.ModelAbilityDBDao;
import com.elrifen.library.model.ModelAbilityInfoDB;
import com.elrifen.library.model.ModelAbilityInfoDBDao;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ModelAbilityManager extends BaseTaskObject {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed manager
     * to other threads.
     */
    public static volatile ModelAbilityManager instance;
    /**
     * Both DAOs are opened from ApiHolder.context when the manager is constructed, so that context
     * is read on the first getInstance call.
     */
    public final ModelAbilityDBDao abilityDao = AlfredDb.getInstance().getDatabase(ApiHolder.context).getModelAbilityDBDao();
    public final ModelAbilityInfoDBDao infoDao = AlfredDb.getInstance().getDatabase(ApiHolder.context).getModelAbilityInfoDBDao();
    public InitTask initThread;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building a manager.
     */
    public static ModelAbilityManager getInstance() {
        if (instance == null) {
            synchronized (ModelAbilityManager.class) {
                if (instance == null) {
                    instance = new ModelAbilityManager();
                }
            }
        }
        return instance;
    }

    /**
     * Writes the vendor's info row with the remote version first, then for each remote ability
     * inserts or refreshes its row and returns the non-empty resource URLs of entries that are new
     * or strictly newer than what is stored.
     */
    public final ArrayList syncAbilities(ModelAbilityInfo model) {
        ArrayList resURLs = new ArrayList();
        QueryBuilder queryBuilder = this.infoDao.queryBuilder();
        Property property = ModelAbilityInfoDBDao.Properties.Vendor;
        String vendor = ApiHolder.vendor;
        queryBuilder.where(property.eq(vendor));
        // Runs the built query and loads the single matching row
        Query query = queryBuilder.build();
        // A null result means this vendor has no info row yet, which leads to an insert instead of
        // an update.
        ModelAbilityInfoDB unique = (ModelAbilityInfoDB) query.unique();
        int index = 0;
        if (unique == null) {
            this.infoDao.insert(new ModelAbilityInfoDB(vendor, model.getVersion()));
        } else {
            unique.setVersion(model.getVersion());
            this.infoDao.update(unique);
        }
        List abilities = model.getAbilities();
        int size = abilities.size();
        while (true) {
            // update is reset to true on every pass and cleared only when the stored version is
            // not older; for example stored "2.0" against remote "2.0" compares as 0, so the row
            // is left untouched and no URL is queued.
            boolean update = true;
            if (index >= size) {
                break;
            }
            ModelAbilityBean modelAbilityBean = (ModelAbilityBean) abilities.get(index);
            ModelAbilityDB stored = findByDevelopModel(modelAbilityBean.getDevelopModel());
            if (stored != null) {
                // Versions compare part by part, numerically where both parts are digits; only a
                // strictly newer remote version triggers an update.
                if (AppUtils.compareVersions(stored.getVersion(), modelAbilityBean.getVersion()) < 0) {
                    String resURL = modelAbilityBean.getResURL();
                    if (!TextUtils.isEmpty(resURL)) {
                        trace("Need to update resource for model \"%s\" from %s", modelAbilityBean.getDevelopModel(), resURL);
                        resURLs.add(resURL);
                    }
                } else {
                    update = false;
                }
                // An older stored row is refreshed even when its new resURL is empty; only the
                // download list skips empty URLs.
                if (update) {
                    stored.setModel(modelAbilityBean.getModel());
                    stored.setUpdateModel(modelAbilityBean.getUpdateModel());
                    stored.setResURL(modelAbilityBean.getResURL());
                    // resFile is derived from the URL with the same ApiHolder.resFileName call
                    // that InitTask uses to name the downloaded file, so the stored name matches
                    // the file on disk.
                    stored.setResFile(ApiHolder.resFileName(modelAbilityBean.getResURL()));
                    stored.setVersion(modelAbilityBean.getVersion());
                    this.abilityDao.update(stored);
                }
            } else {
                // A develop model not yet stored is inserted and its resource queued whenever the
                // URL is non-empty, without any version check.
                this.abilityDao.insert(new ModelAbilityDB(vendor, modelAbilityBean.getModel(), modelAbilityBean.getDevelopModel(), modelAbilityBean.getUpdateModel(), modelAbilityBean.getResURL(), ApiHolder.resFileName(modelAbilityBean.getResURL()), modelAbilityBean.getVersion()));
                String resURL = modelAbilityBean.getResURL();
                if (!TextUtils.isEmpty(resURL)) {
                    trace("Need to update resource for model \"%s\" from %s", modelAbilityBean.getDevelopModel(), resURL);
                    resURLs.add(resURL);
                }
            }
            index++;
        }
        return resURLs;
    }

    /**
     * Returns the first row for the current vendor and this develop model, or null when none
     * match; with several matches only the first returned is used.
     */
    public final ModelAbilityDB findByDevelopModel(String developModel) {
        String vendor = ApiHolder.vendor;
        QueryBuilder queryBuilder = this.abilityDao.queryBuilder();
        Property property = ModelAbilityDBDao.Properties.Vendor;
        WhereCondition vendorCondition = property.eq(vendor);
        Property property2 = ModelAbilityDBDao.Properties.DevelopModel;
        queryBuilder.where(vendorCondition, property2.eq(developModel));
        List list = queryBuilder.build().list();
        if (list == null || list.size() <= 0) {
            return null;
        }
        return (ModelAbilityDB) list.get(0);
    }

    /**
     * A non-empty developModel takes priority and model is then ignored; otherwise model must be
     * non-empty. Any exception, including one from findByDevelopModel, yields null, so a failed
     * lookup looks the same as no match.
     */
    public final ModelAbilityDB findByModel(String developModel, String model) {
        List list;
        try {
            if (!TextUtils.isEmpty(developModel)) {
                return findByDevelopModel(developModel);
            }
            if (TextUtils.isEmpty(model)) {
                warn("Illegal product model!");
                return null;
            }
            QueryBuilder queryBuilder = this.abilityDao.queryBuilder();
            Property property = ModelAbilityDBDao.Properties.Vendor;
            String vendor = ApiHolder.vendor;
            WhereCondition vendorCondition = property.eq(vendor);
            Property property2 = ModelAbilityDBDao.Properties.Model;
            queryBuilder.where(vendorCondition, property2.eq(model));
            list = queryBuilder.build().list();
            if (list == null) {
                return null;
            }
            if (list.size() <= 0) {
                return null;
            }
            return (ModelAbilityDB) list.get(0);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Runs the whole refresh, database reads and writes plus queuing downloads, on its own thread
     * once started.
     */
    public final class InitTask extends Thread {
        @Override
        public final void run() {
            trace("initModelAbility start ...");
            long elapsedRealtime = SystemClock.elapsedRealtime();
            try {
                QueryBuilder queryBuilder = ModelAbilityManager.this.infoDao.queryBuilder();
                Property property = ModelAbilityInfoDBDao.Properties.Vendor;
                String vendor = ApiHolder.vendor;
                queryBuilder.where(property.eq(vendor));
                // Runs the built query and loads the single matching row
                Query query = queryBuilder.build();
                ModelAbilityInfoDB modelAbilityInfoDB = (ModelAbilityInfoDB) query.unique();
                // With no stored info row the local version is the empty string, and that value is
                // both sent to the config API and compared against the fetched version below.
                String version = modelAbilityInfoDB == null ? "" : modelAbilityInfoDB.getVersion();
                trace("Current local model info version is \"%s\"", version);
                trace("Fetching new model info from cloud ...");
                ArrayList resURLs = new ArrayList();
                ModelAbilityInfo fetchModelInfo = ApiHolder.configApi.getModelAbility(version);
                if (fetchModelInfo == null) {
                    error("Fetch from cloud failed!!!");
                } else if (TextUtils.equals(fetchModelInfo.getVersion(), version) || fetchModelInfo.getAbilities().size() == 0) {
                    warn("Already the lastest version in local, no need to update!");
                } else {
                    trace("Updating local DB from %s to %s ...", version, fetchModelInfo.getVersion());
                    resURLs.addAll(ModelAbilityManager.this.syncAbilities(fetchModelInfo));
                }
                // resURLs stays empty on the failure and skip paths, so only a real sync can lead
                // to downloads.
                if (resURLs.size() == 0) {
                    trace("No resource need to be updated");
                } else {
                    trace("Downloading %d resources ...", Integer.valueOf(resURLs.size()));
                    Iterator it = resURLs.iterator();
                    while (it.hasNext()) {
                        // Each URL gets its own GET tagged with this manager and saved under the
                        // cache directory's "model" folder, e.g. a cache path "/data/cache" gives
                        // "/data/cache/model", with the file name from resFileName.
                        String resURL = (String) it.next();
                        ((GetRequest) new GetRequest(resURL).tag(ModelAbilityManager.this)).execute(new ModelDownloadCallback(ModelAbilityManager.this, AppUtils.format("%s/%s", ApiHolder.context.getCacheDir().getPath(), "model"), ApiHolder.resFileName(resURL), resURL));
                    }
                }
            } catch (Exception unused) {
            } catch (Throwable th) {
                // Exceptions are caught and ignored above, so this branch only sees Errors; it
                // logs the elapsed time and rethrows.
                trace("initModelAbility done! [Cost %d ms]", Long.valueOf(SystemClock.elapsedRealtime() - elapsedRealtime));
                throw th;
            }
            // Reached after normal completion or an ignored Exception; elapsedRealtime is a
            // monotonic clock, so the logged cost does not shift with wall-clock changes.
            trace("initModelAbility done! [Cost %d ms]", Long.valueOf(SystemClock.elapsedRealtime() - elapsedRealtime));
        }
    }
}
