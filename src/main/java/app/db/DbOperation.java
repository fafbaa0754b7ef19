/*
 * Names the kinds of call DatabaseHelper.execute dispatches in its switch.
 */
package app.db;

enum DbOperation
{
    RawQuery, 
    Insert,
    InsertOrThrow, 
    Update,
    ExecuteSQL
};
