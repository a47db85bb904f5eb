/*
 * Wraps a reply whose only content is a list of Notifications under result.
 */
package in.nortavan.bulbulapplication.bean;

import java.util.List;

public class PushNotificationResponse {
    private List<Notifications> result;

    public List<Notifications> getResult() {
        return result;
    }

    public void setResult(List<Notifications> result) {
        this.result = result;
    }
}
