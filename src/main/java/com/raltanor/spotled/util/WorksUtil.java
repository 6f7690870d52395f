package com.raltanor.spotled.util;

import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.entity.Works;

/**
 * Turns a works as the server sends it (led/app/works/download/{id}) into a local works.
 */
public class WorksUtil {

    /**
     * Makes the works playable:
     * <ul>
     * <li>the server id moves to worksId and id becomes 0, since id is the local row id;</li>
     * <li>the works' device is its deviceGroup, whose id is kept as deviceGroupId;</li>
     * <li>itemsCompress (base64 of the gzipped items JSON) replaces items and is cleared;</li>
     * <li>text items lose their variation selectors.</li>
     * </ul>
     * A works that was already analysed (id 0, no itemsCompress) is left as it is.
     */
    public static void analysisWorks(Works works) {
        if (works.getId() != 0) {
            works.setWorksId(works.getId());
            works.setId(0);
        }
        Device deviceGroup = works.getDeviceGroup();
        if (deviceGroup != null) {
            works.setDevice(deviceGroup);
            works.setDeviceGroupId(deviceGroup.getId());
        }
        if (!Utils.isEmptyString(works.getItemsCompress())) {
            byte[] gzip = CompressUtil.decodeBase64(works.getItemsCompress());
            String json = CompressUtil.unGZIPCompress(gzip);
            // getTextWork also accepts a text item whose dzkFonts is a single object.
            works.setItems(Utils.getTextWork(json));
            works.setItemsCompress(null);
        }
        if (works.getType() == 1) {
            for (SingleWork item : works.getItems()) {
                item.setText(Utils.removeVariableSelector(item.getText()));
            }
        }
    }

    /**
     * analysisWorks plus the pictures a stored works shows: each item is rendered (text or grid),
     * and the works' image is the first item's picture, or a GIF of all frames for an animation.
     */
    public static void downloadWorks(Works works) {
        analysisWorks(works);
        ServerUtil.setImage(works);
    }
}
