/*
 * Room's data access for the User table, run through one RoomDatabase. insert binds a User's nine
 * fields into a prepared INSERT inside a transaction, delete clears the whole table with a
 * reusable shared statement, and getUser reads at most one row back into a new User. Each method
 * first checks it is not inside a suspending transaction. Each one releases its statement or
 * cursor in a finally block, so a failure does not leak it.
 */
package it.welvotor.tss.store;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import it.welvotor.tss.model.User;

@SuppressWarnings("unchecked")
public final class UserDao_Impl implements UserDao {
  /**
   * The database that every statement and query below runs on. The constructor builds both
   * adapters from it.
   */
  private final RoomDatabase __db;

  /**
   * Compiles the INSERT once and reuses it. bind fills its placeholders for each User.
   */
  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  /**
   * Holds the DELETE statement, which acquire hands out and release takes back.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a row that breaks a table constraint, such as a duplicate key, makes the
        // insert throw instead of replacing the stored row. The placeholder order must match bind
        // indexes 1 to 9 below.
        return "INSERT OR ABORT INTO `User` (`accessToken`,`tokenType`,`expiresIn`,`refreshToken`,`userName`,`email`,`password`,`issued`,`expires`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // A null field is bound as SQL NULL rather than passed to bindString. Every field below
        // follows this pattern.
        if (value.accessToken == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.accessToken);
        }
        if (value.tokenType == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.tokenType);
        }
        if (value.expiresIn == null) {
          stmt.bindNull(3);
        } else {
          // expiresIn is an Integer, so it is unboxed and widened to a long here.
          stmt.bindLong(3, value.expiresIn);
        }
        if (value.refreshToken == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.refreshToken);
        }
        if (value.userName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.userName);
        }
        if (value.email == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.email);
        }
        if (value.password == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.password);
        }
        if (value.issued == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.issued);
        }
        if (value.expires == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.expires);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user";
        return _query;
      }
    };
  }

  @Override
  public void insert(User user) {
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the row back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after the
    // transaction ends, so the next delete can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public User getUser() {
    final String _sql = "SELECT `User`.`accessToken` AS `accessToken`, `User`.`tokenType` AS `tokenType`, `User`.`expiresIn` AS `expiresIn`, `User`.`refreshToken` AS `refreshToken`, `User`.`userName` AS `userName`, `User`.`email` AS `email`, `User`.`password` AS `password`, `User`.`issued` AS `issued`, `User`.`expires` AS `expires` FROM user LIMIT 1";
    // A pooled query with zero bind arguments. The release in the finally block returns it to the
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // No cursor copy and no cancellation signal are requested.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each lookup throws if the column is missing from the result.
      final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "accessToken");
      final int _cursorIndexOfTokenType = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenType");
      final int _cursorIndexOfExpiresIn = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresIn");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshToken");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfIssued = CursorUtil.getColumnIndexOrThrow(_cursor, "issued");
      final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
      final User _result;
      // An empty table gives null. Otherwise only the first row is read, and without ORDER BY the
      // query does not fix which row that is.
      if(_cursor.moveToFirst()) {
        _result = new User();
        _result.accessToken = _cursor.getString(_cursorIndexOfAccessToken);
        _result.tokenType = _cursor.getString(_cursorIndexOfTokenType);
        // A NULL expiresIn stays null instead of reading as 0 from getInt.
        if (_cursor.isNull(_cursorIndexOfExpiresIn)) {
          _result.expiresIn = null;
        } else {
          _result.expiresIn = _cursor.getInt(_cursorIndexOfExpiresIn);
        }
        _result.refreshToken = _cursor.getString(_cursorIndexOfRefreshToken);
        _result.userName = _cursor.getString(_cursorIndexOfUserName);
        _result.email = _cursor.getString(_cursorIndexOfEmail);
        _result.password = _cursor.getString(_cursorIndexOfPassword);
        _result.issued = _cursor.getString(_cursorIndexOfIssued);
        _result.expires = _cursor.getString(_cursorIndexOfExpires);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, so neither leaks when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
