package com.raltanor.spotled.manager;

import com.raltanor.spotled.db.UserDao;
import com.raltanor.spotled.entity.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Keeps an in-memory copy of the users in UserDao, plus the logged-in (current) user: the one added
 * last. Like PlaylistManager, listeners are called on the caller's thread, and each change hits the
 * DAO first and touches the list only on code 0.
 */
public class UserManager {

    private UserDao userDao;
    private List<UserManagerListener> listenerList = new ArrayList<>();
    private List<User> userList = new ArrayList<>();
    private User currentUser;

    public UserManager(UserDao userDao) {
        this.userDao = userDao;
    }

    public interface UserManagerListener {
        void onUserAdded(User user);
        void onUserUpdated(User user);
        void onUserDeleted(User user);
    }

    public void addListener(UserManagerListener listener) {
        synchronized (listenerList) {
            listenerList.add(listener);
        }
    }

    public void removeListener(UserManagerListener listener) {
        synchronized (listenerList) {
            listenerList.remove(listener);
        }
    }

    private void notifyUserAdded(User user) {
        synchronized (listenerList) {
            for (UserManagerListener listener : listenerList) {
                listener.onUserAdded(user);
            }
        }
    }

    private void notifyUserUpdated(User user) {
        synchronized (listenerList) {
            for (UserManagerListener listener : listenerList) {
                listener.onUserUpdated(user);
            }
        }
    }

    private void notifyUserDeleted(User user) {
        synchronized (listenerList) {
            for (UserManagerListener listener : listenerList) {
                listener.onUserDeleted(user);
            }
        }
    }

    public void init() {
        this.userList = userDao.getUserAll();
        if (userList.size() > 0) {
            currentUser = userList.get(userList.size() - 1);
        }
    }

    /**
     * Null when nobody is logged in.
     */
    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * Stores a user who has just logged in; it becomes the current user.
     */
    public int addUser(User user) {
        int code = userDao.addUser(user);
        if (code != 0) {
            return code;
        }
        userList.add(user);
        currentUser = user;
        notifyUserAdded(user);
        return 0;
    }

    /**
     * Matched by row id; the stored entry is replaced by the given object.
     */
    public int updateUser(User newUser) {
        int code = userDao.updateUser(newUser);
        if (code != 0) {
            return code;
        }
        for (User user : userList) {
            if (Objects.equals(user.getId(), newUser.getId())) {
                userList.remove(user);
                userList.add(newUser);
                break;
            }
        }
        if (currentUser != null && Objects.equals(currentUser.getId(), newUser.getId())) {
            currentUser = newUser;
        }
        notifyUserUpdated(newUser);
        return 0;
    }

    /**
     * Takes the profile the server sent (nickname, mail, avatar, sex, state) into the current user,
     * which keeps its row id, server id and token, and into the user table. The listeners are not
     * called: the Mine tab asks for this and for its counts together, and its redraw would reset
     * the counts. Does nothing when nobody is logged in.
     */
    public int updateCurrentUser(User user) {
        if (currentUser == null) {
            return -2;
        }
        currentUser.setNickname(user.getNickname());
        currentUser.setMail(user.getMail());
        currentUser.setAvatar(user.getAvatar());
        currentUser.setSex(user.getSex());
        currentUser.setState(user.getState());
        return userDao.updateUser(currentUser);
    }

    /**
     * The cancellation was revoked: the current user's state goes back to 0.
     */
    public int revokeCancelUser() {
        if (currentUser == null) {
            return -2;
        }
        currentUser.setState(0);
        return updateUser(currentUser);
    }

    public int deleteCurrentUser() {
        if (currentUser == null) {
            return -2;
        }
        return deleteUser(currentUser);
    }

    public int deleteUser(User user) {
        int code = userDao.deleteUser(user.getId());
        if (code != 0) {
            return -1;
        }
        for (User u : userList) {
            if (Objects.equals(u.getId(), user.getId())) {
                userList.remove(u);
                break;
            }
        }
        if (currentUser != null && Objects.equals(currentUser.getId(), user.getId())) {
            currentUser = null;
        }
        notifyUserDeleted(user);
        return 0;
    }
}
