/*
 * Declares the calls a presenter makes to show an image's title, title style and session action
 * list.
 */
package com.syrano.sdk.view.displayAction;

import com.syrano.ws.models.Action;
import com.syrano.ws.models.Style;

import io.realm.RealmList;

public interface DisplayActionImpl {
    void setTitle(String title);
    void setTitleStyle(Style titleStyle);
    void setActionList(String sessionId, RealmList<Action> listAction);

}
