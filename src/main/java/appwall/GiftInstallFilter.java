/*
 * Works out which gift entries' installed flag no longer matches the device, by checking each
 * entry's package name against the installed packages. It corrects those flags in place on the
 * given entities and returns only the entries it changed.
 */
package appwall;

import android.app.Application;

import appinfo.PackageUtil;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

import utils.AppContext;

public class GiftInstallFilter implements DataFilter<List<GiftEntity>> {
    @Override
    public List<GiftEntity> filter(List<GiftEntity> giftEntities) {
        // Holds only the corrected entries, so an unchanged input yields an empty list rather than
        // the input list.
        List<GiftEntity> changedList = new ArrayList<>();
        Application application = AppContext.getInstance().getApplication();
        // With no Application available, no entity is checked or modified and the empty list is
        // returned.
        if (application != null) {
            for (GiftEntity entity : giftEntities) {
                boolean install = PackageUtil.isInstalled(application, entity.getPackageName());
                // Example: an entry flagged installed whose package is now absent gets false, is
                // set to false and is added; entries already in agreement are skipped.
                if (entity.isInstalled() != install) {
                    entity.setInstalled(install);
                    changedList.add(entity);
                }
            }
        }
        return changedList;
    }
}
