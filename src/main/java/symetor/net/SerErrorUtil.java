/*
 * Translates a numeric result code from the server into the client's negative error code, leaving
 * 0 unchanged.
 */
package symetor.net;

public class SerErrorUtil {
	
 /**
  * Each recognised code n becomes -(10000 + n): 7 gives -10007 and 2501 gives -12501. Only 1 to 18
  * and the sparse higher codes listed are recognised, so values such as 19, 103, 1303 or any
  * negative number fall through to the final branch.
  */
 public static int getErrorCodeFromSerCode(int sercode){
	 
     int errorcode;  
     if(sercode==0){
           errorcode=0;
     }else if(sercode==1){
    	 errorcode=-10001;
     }else if(sercode==2){
    	 errorcode=-10002;
     }else if(sercode==3){
    	 errorcode=-10003;
     }else if(sercode==4){
    	 errorcode=-10004;
    }else if(sercode==5){
       	errorcode=-10005; 	
    }else if(sercode==6){
    	errorcode=-10006;
    }else if(sercode==7){
    	errorcode=-10007;
    }else if(sercode==8){
    	errorcode=-10008;
    }else if(sercode==9){
    	errorcode=-10009;
    }else if(sercode==10){
    	errorcode=-10010;
    }else if(sercode==11){
    	errorcode=-10011;
    }else if(sercode==12){
    	errorcode=-10012;
    }else if(sercode==13){
    	errorcode=-10013;
    }else if(sercode==14){
    	errorcode=-10014;
    }else if(sercode==15){
    	errorcode=-10015;
    }else if(sercode==16){
    	errorcode=-10016;
    }else if(sercode==17){
    	errorcode=-10017;
    }else if(sercode==18){
    	errorcode=-10018;
    
    }else if(sercode==101){
	    errorcode=-10101;
	}else if(sercode==102){
	    errorcode=-10102;
	}else if(sercode==301){
	    errorcode=-10301;
	}else if(sercode==501){
	    errorcode=-10501;
	}else if(sercode==502){
	    errorcode=-10502;
	}else if(sercode==503){
	    errorcode=-10503;
	}else if(sercode==901){
	    errorcode=-10901;
	}else if(sercode==1201){
	    errorcode=-11201;
	}else if(sercode==1301){
	    errorcode=-11301;
	}else if(sercode==1302){
	    errorcode=-11302;
	}else if(sercode==1401){
	    errorcode=-11401;
	}else if(sercode==1501){
		errorcode=-11501;
	}else if(sercode==1601){
		errorcode=-11601;
	}else if(sercode==1602){
	    errorcode=-11602;
	}else if(sercode==1801){
	    errorcode=-11801;
	}else if(sercode==1901){
	    errorcode=-11901;
	}else if(sercode==1902){
        errorcode=-11902;
    }else if(sercode==2101){
        errorcode=-12101;
    }else if(sercode==2201){
        errorcode=-12201;
    }else if(sercode==2401){
        errorcode=-12401;
    }else if(sercode==2501){
        errorcode=-12501;
    }else if(sercode==2601){
        errorcode=-12601;
    }else if(sercode==2701){
        errorcode=-12701;
    }else if(sercode==3001){
        errorcode=-13001;
    }else if(sercode==3002){
        errorcode=-13002;
    }else if(sercode==3003){
    	errorcode=-13003;
    }else if(sercode==3101){
    	errorcode=-13101;
    }
    else{
          // Every unrecognised code shares this one result, so callers cannot tell those codes
          // apart.
          errorcode=-10000;
    }
     return errorcode;
  }
}
