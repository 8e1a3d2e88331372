/*
 * Serves as a base for wrappers of one named table, using a fluent builder that keeps one pending
 * Query in mQuery. select(String[]), update and delete each start a new query. Calls such as
 * where, and, top and set change the current one, so a query must be started first or they hit a
 * null mQuery. exec runs the query as an insert, update or delete on the helper's open database.
 * select, toList and getCount run a query, and subclasses turn the Cursor into objects through
 * toList(Cursor, String[]). mQuery is not reset after running, so later calls reuse its clauses
 * and values.
 */
package com.elrilio.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.elrilio.Converter;

import java.util.ArrayList;

public abstract class Entity<E>  
{
	/**
	 * These are the values of Query.mType that exec switches on; QUERY_SELECT is set only by
	 * select() when no query has been started.
	 */
	static final int QUERY_SELECT = 0;
	static final int QUERY_INSERT = 1;
	static final int QUERY_UPDATE = 2;
	static final int QUERY_DELETE = 3;
	
	private DbHelper mDbHelper;

	private String mName;

	private Query mQuery;

	class QueryBuild
	{
		String mSql = "";
		
		public QueryBuild(String sql)
		{
			mSql = sql;
		}
		
		public QueryBuild append(String sql)
		{
			// Joins with one space, so new QueryBuild("select *").append("from t") holds "select *
			// from t".
			mSql += " " + sql;
			return this;
		}

		public QueryBuild append(String sp, String... arr)
		{
			return this;
		}
	}
	
	/**
	 * Null fields leave out that clause from the SQLiteDatabase call, and topCount 0 means no
	 * limit.
	 */
	class Query
	{
		public int mType;
		public int topCount;
		public ArrayList<String> cols = new ArrayList<String>();
		public String whereClause;
		public ArrayList<String> values = new ArrayList<String>();
		public String orderBy;
		public ContentValues contentValues = new ContentValues();
		public String having;
		public String groupBy;

		public Query(int query_type)
		{
			this.mType = query_type;
		}
		public String[] cols()
		{
			// This reads the entity's current mQuery rather than this instance. An empty column
			// list gives a zero-length array, which SQLiteDatabase.query treats as all columns.
			return Converter.toArray(Entity.this.mQuery.cols, new String[0]);
		}
		public String[] whereValues()
		{
			return Converter.toArray(Entity.this.mQuery.values, new String[0]);
		}
		public String limit()
		{
			return String.valueOf(topCount);
		}	
	
	}

	protected abstract ArrayList<E> toList(Cursor c, String[] cols);

	public Entity(DbHelper dbHelper, String name) 
	{
		mDbHelper = dbHelper;
		mName =  name;
	}

	public final String getName() 
	{
		return mName;
	}

	public final DbHelper getDbHelper()
	{
		return mDbHelper;
	}

	public Entity<E> select(String[] cols) 
	{
        // Typed QUERY_INSERT, so exec after this inserts contentValues. select() and toList use
        // only its columns and clauses.
        mQuery = new Query(QUERY_INSERT);
        mQuery.cols = Converter.toArrayList(cols);
        return this;
	}
	
	public Entity<E> update(ContentValues values) 
	{
        mQuery = new Query(QUERY_UPDATE);
        mQuery.contentValues = values;
        return this;
	}
	
	public Entity<E> update() 
	{
        mQuery = new Query(QUERY_UPDATE);
        return this;
	}
	
	public Entity<E> delete() 
	{
        mQuery = new Query(QUERY_DELETE);
        return this;
	}

	public Entity<E> top(int count) 
	{
        mQuery.topCount = count;
        return this;
    }

	public Entity<E> whereClause(String whClause, String... args) 
	{
        mQuery.whereClause = whClause;
        // Replaces any earlier values, so the number of args must match the ? placeholders in
        // whClause.
        mQuery.values = Converter.toArrayList(args);
        return this;
    }

	public Entity<E> where(String clause, Object value) 
	{
        // where("id", 3) gives " id = ?" with values ["3"], and a following and("name", "x") gives
        // " id = ? and name = ?" with ["3", "x"]. value must not be null, because toString is
        // called on it.
        mQuery.whereClause = " " + clause + " = ?";
        mQuery.values.add(value.toString());
        return this;
    }
	
	public Entity<E> and(String clause, Object value) 
	{
        // Terms are joined without parentheses, so the usual SQL precedence applies:
        // where(a).or(b).and(c) means a or (b and c).
        mQuery.whereClause += " and " + clause +" = ?";
        mQuery.values.add(value.toString());
        return this;
    }

	public Entity<E> or(String clause, Object value) 
	{
        mQuery.whereClause += " or " + clause +" = ?";
        mQuery.values.add(value.toString());
        return this;
    }
	
	public Entity<E> groupBy(String groupBy) 
	{
        mQuery.groupBy = groupBy;
        return this;
    }

	public Entity<E> having(String having) 
	{
        mQuery.having = having;
        return this;
    }

	public Entity<E> orderBy(String orderBy) 
	{
        mQuery.orderBy = orderBy;
        return this;
    }
	
	public Entity<E> set(ContentValues cv) 
	{
        mQuery.contentValues = cv;
        return this;
    }
	
	public Entity<E> set(String col, Object value) 
	{
		if (value == null) 
			mQuery.contentValues.putNull(col);
		else 
		{
			// Each boxed number, Boolean and String goes to the matching ContentValues.put. A
			// value of any other class, such as a Date, is not stored at all.
			Class<?> type = value.getClass();
			if (type.equals(int.class) || type.equals(Integer.class))
				mQuery.contentValues.put(col, (Integer) value);
			else if (type.equals(byte.class) || type.equals(Byte.class))
				mQuery.contentValues.put(col, (Byte) value);
			else if (type.equals(boolean.class) || type.equals(Boolean.class))
				mQuery.contentValues.put(col, (Boolean) value);
			else if (type.equals(long.class) || type.equals(Long.class))
				mQuery.contentValues.put(col, (Long) value);
			else if (type.equals(short.class) || type.equals(Short.class))
				mQuery.contentValues.put(col, (Short) value);
			else if (type.equals(float.class) || type.equals(Float.class))
				mQuery.contentValues.put(col, (Float) value);
			else if (type.equals(double.class) || type.equals(Double.class))
				mQuery.contentValues.put(col, (Double) value);
			else if (type.equals(String.class))
				mQuery.contentValues.put(col, (String) value);
		}
        return this;
    }
	
	/**
	 * For an insert the result is the new row ID, or -1 on failure. For an update or delete it is
	 * the number of rows affected, and a select-typed query returns 0.
	 */
	public final long exec()
	{
		long result = 0;
		switch (mQuery.mType) 
		{
			case QUERY_INSERT:
				result = getDbHelper().open().insert(getName(), null, mQuery.contentValues);
				break;
			case QUERY_UPDATE:
				result =  getDbHelper().open().update(getName(), mQuery.contentValues, 
						mQuery.whereClause, mQuery.whereValues());
				break;
			case QUERY_DELETE:
				result = getDbHelper().open().delete(getName(), mQuery.whereClause, 
						mQuery.whereValues());
			default:
				break;
		}
		return result;
	}
	
	public final ArrayList<E> toList()
	{
		// The subclass receives the requested columns; when none were given, the cursor holds all
		// columns but cols is empty.
		return toList(select(), mQuery.cols());
	}
	
	public Cursor select() 
	{
		// With no started query, every row and column is read. Otherwise the current mQuery is
		// used with all its clauses, and the caller must close the returned Cursor.
		if( mQuery == null ) mQuery = new Query(QUERY_SELECT);
		String[] cols = mQuery.cols();
		Cursor c;
		if (mQuery.topCount > 0)
        {
        	c = getDbHelper().open().query(getName(), cols, mQuery.whereClause, mQuery.whereValues(), 
        			mQuery.groupBy, mQuery.having, mQuery.orderBy, mQuery.limit());
        }
		else
			c = getDbHelper().open().query(getName(), cols, mQuery.whereClause, mQuery.whereValues(), 
				mQuery.groupBy, mQuery.having, mQuery.orderBy);
		return c;
	}
	
	public final int getCount()
	{
		// Counts by running the full query, so top and where limit the count.
		Cursor c = select();
		int count = c != null ? c.getCount() : 0;
		if (c != null) c.close();
		return count;
	}
	
}
