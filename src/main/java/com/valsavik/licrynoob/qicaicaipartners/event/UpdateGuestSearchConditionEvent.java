/*
 * Holds one search condition string, which stays null until setSearchCondition is called.
 */
package com.valsavik.licrynoob.qicaicaipartners.event;

        public class UpdateGuestSearchConditionEvent {
        private String mSearchCondition;

        public String getSearchCondition() {
        return mSearchCondition;
        }

        public void setSearchCondition(String searchCondition) {
        mSearchCondition = searchCondition;
        }
        }
