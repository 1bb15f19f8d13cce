/*
 * Sends a title, its style and the displayable actions to the action view, removing actions whose
 * type is DATA before the list reaches it.
 */
package com.syrano.sdk.presenter;

import com.syrano.sdk.view.displayAction.DisplayActionImpl;
import com.syrano.ws.models.Action;
import com.syrano.ws.models.ActionType;
import com.syrano.ws.models.Style;

import io.realm.RealmList;

public class DisplayActionPresenter {
    private DisplayActionImpl callback;

    public DisplayActionPresenter(DisplayActionImpl callback) {
        this.callback = callback;
    }

    public void displayActions(String parentActionId, String title, Style style, RealmList<Action> actionsList){
        callback.setTitle(title);
        callback.setTitleStyle(style);
        callback.setActionList(parentActionId, getActionWithoutActionData(actionsList));
    }

    /**
     * Copies the list in order, dropping entries of type DATA; a null list returns null and an
     * empty list returns an empty list.
     */
    private RealmList<Action> getActionWithoutActionData(RealmList<Action> actionsList){
        if(actionsList == null)
            return null;
        RealmList<Action> list = new RealmList<>();
        for (int i = 0; i < actionsList.size(); i++){
            if(!actionsList.get(i).getType().equals(ActionType.DATA.toString()))
                list.add(actionsList.get(i));
        }
        return list;
    }
}
