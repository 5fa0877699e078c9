// Stand-in: small working replacement of the maker's fr.aquasys.daeau.station.itf library (data types DAO, no members used).
package fr.aquasys.daeau.station.itf

import javax.inject.Inject

class DataTypeDao @Inject()()
