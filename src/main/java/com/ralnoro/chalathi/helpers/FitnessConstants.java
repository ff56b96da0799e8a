/*
 * Defines string keys for three fitness measures (distance, calories, step count), plus query,
 * settings and user-info strings, and maps the measure keys to Google Fit data types. The maps
 * chain: a measure key finds its aggregate DataType in supportedAggregateDataType, and that
 * DataType finds in supportedFieldValues the Field that holds the value. For example,
 * FITNESS_TYPE_STEPCOUNT leads to AGGREGATE_STEP_COUNT_DELTA, which leads to FIELD_STEPS. All
 * three maps are filled by static initializers when the class loads.
 */
package com.ralnoro.chalathi.helpers;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import java.util.HashMap;

public class FitnessConstants {

    /**Constants**/

    //Fitness types, used as keys of the data type maps
    public static final String FITNESS_TYPE_DISTANCE = "FITNESS_TYPE_DISTANCE";
    public static final String FITNESS_TYPE_CALORIE = "FITNESS_TYPE_CALORIE";
    public static final String FITNESS_TYPE_STEPCOUNT = "FITNESS_TYPE_STEPCOUNT";

    public static final String  FITNESS_ACTIVITY_TYPE_WALKING = "walking";
    public static final String  FITNESS_ACTIVITY_TYPE_RUNNING = "running";

    //Query type to differentiate between various chart filters
    public static final String FITNESS_QUERY_TYPE_DAILY = "FITNESS_QUERY_TYPE_DAILY";
    public static final String FITNESS_QUERY_TYPE_DAILY_CUMULATIVE = "FITNESS_QUERY_TYPE_DAILY_CUMULATIVE";
    public static final String FITNESS_QUERY_TYPE_WEEKLY = "FITNESS_QUERY_TYPE_WEEKLY";
    public static final String FITNESS_QUERY_TYPE_MONTHLY = "FITNESS_QUERY_TYPE_MONTHLY";


    //FITNESS SETTINGS INTENT
    public static final String FITNESS_SETTINGS_UPDATE_EXTRA_HEIGHT = "FITNESS_SETTINGS_UPDATE_EXTRA_HEIGHT";
    /**
     * Unlike the values in IntentConstants, these settings and user-info strings carry no package
     * prefix; each equals its own constant name.
     */
    public static final String FITNESS_SETTINGS_UPDATE_EXTRA_WEIGHT = "FITNESS_SETTINGS_UPDATE_EXTRA_WEIGHT";
    public static final String FITNESS_SETTINGS_UPDATE_EXTRA_NO_UPDATE= "FITNESS_SETTINGS_UPDATE_EXTRA_NO_UPDATE";

    //USER INFO FETCH
    public static final String USER_INFO_HEIGHT = "USER_INFO_HEIGHT";
    public static final String USER_INFO_WEIGHT = "USER_INFO_WEIGHT";

    /**
     * supported data types (delta, non-aggregate)
     */
    public static HashMap<String, DataType> supportedDataType = new HashMap<String, DataType>();
    static  {
        supportedDataType.put(FITNESS_TYPE_DISTANCE, DataType.TYPE_DISTANCE_DELTA);
        supportedDataType.put(FITNESS_TYPE_CALORIE, DataType.TYPE_CALORIES_EXPENDED);
        // The keys here are the same three measure strings used in supportedAggregateDataType, so
        // a key valid for one map is valid for the other.
        supportedDataType.put(FITNESS_TYPE_STEPCOUNT, DataType.TYPE_STEP_COUNT_DELTA);
    }

    /**
     * supported data type for aggregation, this is needed to get aggregate value of data.
     * for example Daily distance etc
     */
    public static HashMap<String, DataType> supportedAggregateDataType = new HashMap<String, DataType>();
    static  {
        supportedAggregateDataType.put(FITNESS_TYPE_DISTANCE, DataType.AGGREGATE_DISTANCE_DELTA);
        supportedAggregateDataType.put(FITNESS_TYPE_CALORIE, DataType.AGGREGATE_CALORIES_EXPENDED);
        supportedAggregateDataType.put(FITNESS_TYPE_STEPCOUNT, DataType.AGGREGATE_STEP_COUNT_DELTA);
    }

    /**
     * supported fields of Fitness
     */
    public static HashMap<DataType, Field> supportedFieldValues = new HashMap<DataType, Field>();
    static  {
        // Keyed only by the aggregate types, so calling get with a delta type from
        // supportedDataType, such as TYPE_STEP_COUNT_DELTA, returns null.
        supportedFieldValues.put(DataType.AGGREGATE_DISTANCE_DELTA, Field.FIELD_DISTANCE);
        supportedFieldValues.put(DataType.AGGREGATE_CALORIES_EXPENDED, Field.FIELD_CALORIES);
        supportedFieldValues.put(DataType.AGGREGATE_STEP_COUNT_DELTA, Field.FIELD_STEPS);
    }
}
