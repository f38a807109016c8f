/*
 * On a dialog button press, deletes the player whose id the EditPlayerActivity holds and then
 * closes that activity.
 */
package com.pelrotia.app.grade4.math;

import android.content.DialogInterface;

import com.pelrotia.app.grade4.math.dao.UserDao;

class DeleteProfileListener implements DialogInterface.OnClickListener {

    final EditPlayerActivity activity;

    DeleteProfileListener(EditPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UserDao userDao = new UserDao(activity);
        // The delete runs before finish, so the row is gone by the time the activity closes. The
        // button pressed is not checked.
        userDao.delete(activity.playerId);
        activity.finish();
    }
}
