/*
 * Loads the result of an Android Cursor into an in-memory table of columns, rows and string cells,
 * all linked back to the owning table. Each collection is an ArrayList subclass tied to its owner:
 * the column collection to the table, the row collection to the table, and each row's cell
 * collection to that row. from adds the cursor's column names first and then one row per cursor
 * position, with cells added in column order. getCell reads a single cell by column and row index.
 */
package com.elrilio.data;

import android.database.Cursor;

import com.elrilio.BaseCollection;

import java.util.ArrayList;

public class DataTable {
	/**
	 * A column holds only its name and its owning table, with no type, so every value in the table
	 * is kept as a String.
	 */
	public class DataColumn 
	{
		private DataTable table;
		public String name;
		public DataColumn(DataTable ad,String name) 
		{
			table = ad;
			this.name = name;
		}
		public final DataTable getDataTable() 
		{
			return table;
		}
	
	}
	public class DataRow
	{
		private DataTable table;
		/**
		 * Filled in column order by from, so a cell's index here matches its column's index in the
		 * table's column collection.
		 */
		private DataCellCollection cells;
		public DataRow(DataTable ad) 
		{
			cells = new DataCellCollection(this);
			table = ad;
		}
	    public final DataTable getDataTable() 
	    {
	        return table;
	    }
	
	    
	    public DataCellCollection getCells()
	    {
	    	return cells;
	    }
	}

	public class DataCell
	{
		DataRow row;
		DataColumn col;
		public String value;
		public DataCell(DataColumn col, DataRow row,String value) 
		{
			this.col = col;
			this.row = row;
			this.value = value;
		}
        public DataColumn getColumn()
        {
        	return col;
        }
        public DataRow getRow()
        {
        	return row;
        }
    }
	
	public class DataColumnCollection extends BaseCollection<DataColumn> 
	{
		DataTable table;
		DataColumnCollection(DataTable tb)
		{
			table = tb;
		}
		
		@Override
		protected boolean onAdding(Object... objects) 
		{
			// every existing row gets an empty cell for each new column
			for (DataRow row : table.rows) 
			{
				for (Object obj : objects) 
				{
					// Each added object must be a DataColumn; anything else throws
					// ClassCastException here.
					DataColumn col = (DataColumn)obj;
					row.cells.add( new DataCell(col, row, null) );
				}
			}
			return super.onAdding(objects);
		}
	}
	public class DataRowCollection extends BaseCollection<DataRow> 
	{
		DataTable table;
		DataRowCollection(DataTable tb)
		{
			table = tb;
		}
	}
	public class DataCellCollection extends BaseCollection<DataCell> 
	{
		DataRow row;
		DataCellCollection(DataRow row)
		{
			this.row = row;
		}
	}
	

	
	private DataRowCollection rows;
	private DataColumnCollection cols;
	

	public DataTable()
	{
		cols = new DataColumnCollection(this);
		rows = new DataRowCollection(this);
	}
	
	public DataTable(Cursor c)
	{
		cols = new DataColumnCollection(this);
		rows = new DataRowCollection(this);
		from(c);
	}
	
	/**
	 * The cursor is closed only when the whole load succeeds; any exception is printed and
	 * swallowed, which can leave the table holding some columns and rows.
	 */
	public void from(Cursor c)
	{
		try 
		{
			// Seen as ArrayLists, so add and get here are the plain list operations of the two
			// collections.
			ArrayList<DataColumn> cs = cols;
			ArrayList<DataRow> rs = rows;
			for (int i = 0; i < c.getColumnCount(); i++)  
			{
				cs.add( new DataColumn(this, c.getColumnName(i)));
			}
			// On an empty cursor, moveToFirst leaves the position after the last row, so the loop
			// adds no rows while the columns are still added.
			c.moveToFirst();
			DataRow row;
			while( !c.isAfterLast() )
			{
				row = new DataRow(this);
				int i = 0;
				for (i = 0; i < c.getColumnCount(); i++) 
				{
					row.cells.add(new DataCell(cs.get(i), row, c.getString(i)) );
				}
				rs.add(row);
				c.moveToNext();
			}
			c.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	

    public DataColumnCollection getColumns()
    {
    	return cols;
    }
    
    public DataRowCollection getRows()
    {
    	return rows;
    }
	
    /**
     * Column comes first, then row: getCell(2, 0) returns the third cell of the first row.
     */
    public DataCell getCell(int colIndex,int rowIndex)
    {
    	return getRows().get(rowIndex).getCells().get(colIndex);
    	
    }
}
