/*
 * Stores and reads BookProgressModel rows in the books_progress_dao table through Room: it writes
 * lists with insert-or-replace, empties the table, and exposes a Flow that reruns a full select
 * whenever that table changes. The constructor builds the insertion adapter and the delete
 * statement once on the shared RoomDatabase, and the suspend methods reuse them inside
 * transactions run through CoroutinesRoom.execute. The type column goes through the one
 * DatabaseConverters instance in both directions, so fromTargetType and toTargetType must
 * round-trip for a stored value to come back unchanged.
 */
package ru.elretix.droid.shared.system.storage.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import ru.elretix.droid.shared.Constants;
import ru.elretix.droid.shared.entity.BookProgressModel;
import ru.elretix.droid.shared.system.storage.database.DatabaseConverters;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProgressBooksDao_Impl implements ProgressBooksDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BookProgressModel> __insertionAdapterOfBookProgressModel;

  // Shared by the insert binder and the observe reader, so both sides convert the type column the
  // same way.
  private final DatabaseConverters __databaseConverters = new DatabaseConverters();

  // Built once and reused; each deleteAll call acquires it and must release it when done.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ProgressBooksDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBookProgressModel = new EntityInsertionAdapter<BookProgressModel>(__db) {
      @Override
      public String createQuery() {
        // A row whose key clashes with an existing one replaces that row instead of failing the
        // insert.
        return "INSERT OR REPLACE INTO `books_progress_dao` (`bookId`,`type`,`imageUrl`,`fullTime`,`totalDuration`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookProgressModel value) {
        // Bind indices 1 to 5 follow the column order in the INSERT text, so changing the column
        // list means renumbering these calls.
        stmt.bindLong(1, value.getBookId());
        // When the converter returns null, the column gets SQL NULL rather than a string.
        final String _tmp = __databaseConverters.fromTargetType(value.getType());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImageUrl());
        }
        stmt.bindLong(4, value.getFullTime());
        stmt.bindLong(5, value.getTotalDuration());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM books_progress_dao";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final List<BookProgressModel> books,
      final Continuation<? super Unit> continuation) {
    // The true flag asks Room to run the callable as a write inside a transaction, off the
    // caller's thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The whole list goes in under one transaction, so a failure on any row rolls back the
        // rows already written in this call.
        __db.beginTransaction();
        try {
          __insertionAdapterOfBookProgressModel.insert(books);
          // Without this mark, endTransaction in the finally block rolls everything back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAndInsert(final List<BookProgressModel> books,
      final Continuation<? super Unit> continuation) {
    // Runs the interface's default deleteAndInsert inside one Room transaction, so the DAO calls
    // it makes commit or roll back together.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> {
      return ProgressBooksDao.DefaultImpls.deleteAndInsert(this, books, __cont);
    }, continuation);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired before the transaction starts and released in the finally block, so the shared
        // statement is handed back even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Flow<List<BookProgressModel>> observe() {
    final String _sql = "SELECT * FROM books_progress_dao";
    // The zero means the query has no bind arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag runs the read outside a transaction. The table array tells Room to rerun the
    // callable and emit a fresh list after each change to books_progress_dao.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"books_progress_dao"}, new Callable<List<BookProgressModel>>() {
      @Override
      public List<BookProgressModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name because SELECT * fixes no order. A missing column throws
          // here instead of reading a wrong index.
          final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfFullTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fullTime");
          final int _cursorIndexOfTotalDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "totalDuration");
          // Sized from the row count, so an empty table gives an empty list, not null.
          final List<BookProgressModel> _result = new ArrayList<BookProgressModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BookProgressModel _item;
            final int _tmpBookId;
            // Read as int, although the insert binds it with bindLong.
            _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
            final Constants.TargetType _tmpType;
            final String _tmp;
            // A NULL type column passes null into toTargetType, and whatever that returns becomes
            // the model's type.
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfType);
            }
            _tmpType = __databaseConverters.toTargetType(_tmp);
            final String _tmpImageUrl;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpImageUrl = null;
            } else {
              _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            }
            final long _tmpFullTime;
            _tmpFullTime = _cursor.getLong(_cursorIndexOfFullTime);
            final long _tmpTotalDuration;
            _tmpTotalDuration = _cursor.getLong(_cursorIndexOfTotalDuration);
            _item = new BookProgressModel(_tmpBookId,_tmpType,_tmpImageUrl,_tmpFullTime,_tmpTotalDuration);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query is released only when this callable is collected, because the Flow reruns it on
      // every table change and the statement must stay usable until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns an empty list, so the DAO declares no extra converter classes.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
