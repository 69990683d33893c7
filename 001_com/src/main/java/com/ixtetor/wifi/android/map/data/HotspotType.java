/*
 * Lists the hotspot categories with codes 1 to 10, turns codes into categories and categories into
 * map marker drawables, and builds the ACNLocationType list for choosing a category.
 * getHotspotTypeList creates that list and stores it in the static typeList. getHotspotType then
 * searches that stored list by display name. So getHotspotTypeList has to run before any name
 * lookup, and a lookup only sees the list from the latest build.
 */
package com.ixtetor.wifi.android.map.data;

import android.content.Context;

import com.ixtetor.wifi.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * the hotspot type
 * 
 *
 */
public enum HotspotType {
    AIRPORT(1),
    
    CAFE(2),
    
    CONVENTION_CENTER(3),

    OFFICE(4), 
    
    PETROLSTATION(5),    
    
    HOTEL(6),  
    
    RAIL(7),
    
    RESTAURANT(8),
        
    STORES_SHOPS(9),
    
    OTHER(10);
    
    /**
     * Code returned by toInt; it matches the ids of the entries built in getHotspotTypeList.
     */
    private final int index;
    
    HotspotType(int value){
    	index=value;
    }
    
    public int toInt(){
    	return index;
    }
    
    /**
     * Convert the type of int to HotspotType
     */
    public static HotspotType convertToHotspotType(int value){
    	HotspotType result;
    	
    	// Codes with no match, such as 0 or 11, fall back to OTHER, the same as code 10.
    	switch(value){
    	case 1:
    		result=AIRPORT;
    		break;
    	case 2:
    		result=CAFE;
    		break;
    	case 3:
    		result=CONVENTION_CENTER;
        	break;
    	case 4:
    		result=OFFICE;
        	break;    	
    	case 5:
    		result=PETROLSTATION;
        	break;      	
    	case 6:
    		result=HOTEL;
        	break;      		
    	case 7:
    		result=RAIL;
        	break;   		
    	case 8:
    		result=RESTAURANT;
        	break;       	
    	case 9:
    		result=STORES_SHOPS;
        	break;   
    	case 10:
    		result=OTHER;
        	break;        	
    	default:
    		result=OTHER;
    	}
    	
    	return result;
    }
    
    /**
     * Returns the marker drawable for a category; getHotspotTypeList uses the same drawables as
     * icons. Switching on a null value throws NullPointerException.
     */
    public static int getHotspotResId(HotspotType value){
    	int resId;
    	
    	switch(value){
    	case AIRPORT:
    		resId=R.drawable.ic_map_airport;
    		break;
    	case CAFE:
    		resId=R.drawable.ic_map_cafe;
    		break;
    	case CONVENTION_CENTER:
    		resId=R.drawable.ic_map_conference_center;
        	break;
    	case OFFICE:
    		resId=R.drawable.ic_map_office;
        	break;    	
    	case PETROLSTATION:
    		resId=R.drawable.ic_map_gas_station;
        	break;      	
    	case HOTEL:
    		resId=R.drawable.ic_map_hotel;
        	break;      		
    	case RAIL:
    		resId=R.drawable.ic_map_railway;
        	break;   		
    	case RESTAURANT:
    		resId=R.drawable.ic_map_restaurant;
        	break;       	
    	case STORES_SHOPS:
    		resId=R.drawable.ic_map_store;
        	break;   
    	case OTHER:
    		resId=R.drawable.ic_map_others;
        	break;        	
    	default:
    		resId=R.drawable.ic_map_others;
    	}
    	
    	return resId;
    }
    
    //save the hotspot type list
    static List<ACNLocationType> typeList;
    
    /**
     * Builds all eleven entries anew on each call. Names come from the given context's string
     * resources, so they follow that context's locale. A later getHotspotType call has to be given
     * names in that same language.
     */
    public static List<ACNLocationType> getHotspotTypeList(Context context){	
    	// Id 0 is an extra "all types" entry with no enum constant; ids 1 to 10 equal the toInt
    	// codes of AIRPORT through OTHER.
    	ACNLocationType typeAll = new ACNLocationType();
    	typeAll.setId(0);
    	typeAll.setIcon(R.drawable.ic_map_all_type);
    	typeAll.setName(context.getString(R.string.map_type_all));
    	
    	ACNLocationType typeAirport = new ACNLocationType();
    	typeAirport.setId(1);
    	typeAirport.setIcon(R.drawable.ic_map_airport);
    	typeAirport.setName(context.getString(R.string.map_type_airport));
    	
    	ACNLocationType typeCafe = new ACNLocationType();
    	typeCafe.setId(2);
    	typeCafe.setIcon(R.drawable.ic_map_cafe);
    	typeCafe.setName(context.getString(R.string.map_type_cafe));
    	
    	ACNLocationType typeConventionCenter  = new ACNLocationType();
    	typeConventionCenter.setId(3);
    	typeConventionCenter.setIcon(R.drawable.ic_map_conference_center);
    	typeConventionCenter.setName(context.getString(R.string.map_type_convention_center));
    	
    	ACNLocationType typeOffice = new ACNLocationType();
    	typeOffice.setId(4);
    	typeOffice.setIcon(R.drawable.ic_map_office);
    	typeOffice.setName(context.getString(R.string.map_type_office));
    	
    	ACNLocationType typePetrolStation = new ACNLocationType();
    	typePetrolStation.setId(5);
    	typePetrolStation.setIcon(R.drawable.ic_map_gas_station);
    	typePetrolStation.setName(context.getString(R.string.map_type_petrol_station));
    	
    	ACNLocationType typeHotel = new ACNLocationType();
    	typeHotel.setId(6);
    	typeHotel.setIcon(R.drawable.ic_map_hotel);
    	typeHotel.setName(context.getString(R.string.map_type_hotel));
    	
    	ACNLocationType typeRail = new ACNLocationType();
    	typeRail.setId(7);
    	typeRail.setIcon(R.drawable.ic_map_railway);
    	typeRail.setName(context.getString(R.string.map_type_rail));
    	
    	ACNLocationType typeRestaurant = new ACNLocationType();
    	typeRestaurant.setId(8);
    	typeRestaurant.setIcon(R.drawable.ic_map_restaurant);
    	typeRestaurant.setName(context.getString(R.string.map_type_restaurant));
    	
    	ACNLocationType typeStore = new ACNLocationType();
    	typeStore.setId(9);
    	typeStore.setIcon(R.drawable.ic_map_store);
    	typeStore.setName(context.getString(R.string.map_type_shop));
    	
    	ACNLocationType typeOthers = new ACNLocationType();
    	typeOthers.setId(10);
    	typeOthers.setIcon(R.drawable.ic_map_others);
    	typeOthers.setName(context.getString(R.string.map_type_others));
    	
    	// The order of the adds is the display order: the all entry first, then codes 1 to 10
    	// rising.
    	typeList = new ArrayList<ACNLocationType>();
    	typeList.add(typeAll);
    	typeList.add(typeAirport);
    	typeList.add(typeCafe);
    	typeList.add(typeConventionCenter);
    	typeList.add(typeOffice);
    	typeList.add(typePetrolStation);
    	typeList.add(typeHotel);
    	typeList.add(typeRail);
    	typeList.add(typeRestaurant);
    	typeList.add(typeStore);
    	typeList.add(typeOthers);
    	
    	return typeList;
    }
    
    /**
     * Matches exact display names, so the argument must be one of the names from the latest
     * getHotspotTypeList call. If nothing matches, the result is a new ACNLocationType whose
     * fields are not set here, not null. A null typeName throws NullPointerException on equals.
     */
    public static ACNLocationType getHotspotType(String typeName){
    	ACNLocationType result = new ACNLocationType();
    	
    	// Throws NullPointerException if getHotspotTypeList has never run. The loop does not stop
    	// early, so if two names matched, the later entry would be returned.
    	for(ACNLocationType lType:typeList){
    		if(typeName.equals(lType.getName()))
    			result = lType;
    	}
    	return result;    	
    }
}
